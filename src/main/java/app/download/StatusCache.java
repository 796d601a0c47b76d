package app.download;

import java.util.HashMap;
import java.util.Map;

/** Whether each status file was saved to downloads, kept while the status page lives. */
public final class StatusCache {
    private static final Map<String, Boolean> SAVED = new HashMap<>();

    private StatusCache() {
    }

    static synchronized Boolean get(String path) {
        return SAVED.get(path);
    }

    static synchronized void put(String path, boolean saved) {
        SAVED.put(path, saved);
    }

    public static synchronized void release() {
        SAVED.clear();
    }
}
