package app.download;

import android.os.SystemClock;

import com.alvatix.util.ProductionEnv;

import java.util.HashMap;
import java.util.Map;

/** Times named requests and logs how long each took, with the URL it was last for. */
public class RequestTracker {
    private final Map<String, Long> starts = new HashMap<>();
    private String url;

    public synchronized void start(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void stop(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            ProductionEnv.debugLog("RequestTracker", name + " took " + (SystemClock.elapsedRealtime() - start)
                    + " ms, url: " + url);
        }
    }

    public synchronized void setUrl(String url) {
        this.url = url;
    }
}
