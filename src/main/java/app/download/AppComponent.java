package app.download;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The app's component: one instance of each service for the whole app, and inject(target), which
 * fills target's @Inject fields with them. A service is the instance registered for its type, else
 * what the type's static getInstance(Context) or getInstance() gives, else a new instance made with
 * a (Context) or no-argument constructor.
 */
public class AppComponent implements PlayerGuideComponent {
    private final Context context;
    private final Map<Class<?>, Object> services = new HashMap<>();

    public AppComponent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets the service for type (for interfaces, e.g. the server's API). */
    public synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The player guide: a stand-in that shows nowhere (stubs/). */
    @Override
    public com.alvatix.player_guide.IPlayerGuide getPlayerGuide() {
        return com.alvatix.player_guide.IPlayerGuide.NONE;
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(context);
    }

    /** The upgrade server's API; a test may register its own first. */
    public synchronized UpgradeApi getUpgradeApi() {
        if (!services.containsKey(UpgradeApi.class)) {
            services.put(UpgradeApi.class, UpgradeApi.Factory.create());
        }
        return (UpgradeApi) services.get(UpgradeApi.class);
    }

    public Picasso getImageLoader() {
        return ImageLoader2.getPicasso();
    }

    public synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            service = create(type);
            services.put(type, service);
        }
        return type.cast(service);
    }

    /** Fills every @Inject field of target, its superclasses' included. */
    public void inject(Object target) {
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, get(field.getType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("can't inject " + field, e);
                }
            }
        }
    }

    private Object create(Class<?> type) {
        if (type == DataManager.class) {
            return getDataManager();
        }
        if (type == Picasso.class) {
            return getImageLoader();
        }
        try {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals("getInstance") && Modifier.isStatic(method.getModifiers())
                        && type.isAssignableFrom(method.getReturnType())) {
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length == 0) {
                        return method.invoke(null);
                    }
                    if (params.length == 1 && params[0] == Context.class) {
                        return method.invoke(null, context);
                    }
                }
            }
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                constructor.setAccessible(true);
                if (params.length == 1 && params[0] == Context.class) {
                    return constructor.newInstance(context);
                }
                if (params.length == 0) {
                    return constructor.newInstance();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make " + type.getName(), e);
        }
        throw new IllegalStateException("no service registered for " + type.getName());
    }

    /** Implemented by the application, which keeps the component. */
    public interface Holder {
        AppComponent getComponent();
    }
}
