package com.alvatix.premium.selfupgrade;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The pages that show the local feed; held weakly, so a page that goes away is let go. */
public class LocalFeedManager {
    private static final LocalFeedManager INSTANCE = new LocalFeedManager();
    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());

    public interface Listener {
    }

    public static LocalFeedManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }
}
