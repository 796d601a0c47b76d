package app.download;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Objects registered for the app's events, held weakly so that they need no unregister. */
public final class EventBusHolder {
    public static final EventBusHolder eventBus = new EventBusHolder();
    private final Set<Object> subscribers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    public synchronized void register(Object subscriber) {
        subscribers.add(subscriber);
    }
}
