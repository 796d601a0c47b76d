/*
 * Lazily created singleton that maps runner names to runner classes, so register must run for a
 * name before the base scheduler asks about it. getRunnerClass answers BackgroundService for any
 * registered name and null for the rest, and createRunner makes a new runner by reflection. The
 * map has its own lock, separate from the class lock that getInstance takes.
 */
package app.download;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.background.BackgroundService;
import com.alvatix.premium.background.BaseBackgroundScheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's scheduler: runners registered by name run inside BackgroundService.
 */
public class BackgroundScheduler extends BaseBackgroundScheduler {
    private static BackgroundScheduler instance;
    private final Map<String, Class<? extends BackgroundRunner>> registered =
        new HashMap<String, Class<? extends BackgroundRunner>>();

    private BackgroundScheduler() {
        super(PhoenixApplication.getAppContext());
    }

    public static synchronized BackgroundScheduler getInstance() {
        if (instance == null) {
            instance = new BackgroundScheduler();
        }
        return instance;
    }

    public void register(String name, Class<? extends BackgroundRunner> runnerClass) {
        synchronized (registered) {
            registered.put(name, runnerClass);
        }
    }

    @Override
    protected Class<?> getRunnerClass(String name) {
        synchronized (registered) {
            // Every registered runner shares the one service class; the map only decides whether
            // the name is known.
            return registered.containsKey(name) ? BackgroundService.class : null;
        }
    }

    @Override
    protected BackgroundRunner createRunner(String name) {
        Class<? extends BackgroundRunner> runnerClass;
        synchronized (registered) {
            runnerClass = registered.get(name);
        }
        if (runnerClass == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor, and any failure becomes an
            // IllegalStateException naming the runner.
            return runnerClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create runner " + name, e);
        }
    }
}
