package app.download;

import android.util.Log;

/** Stand-in for the stats service: events are written to the log. */
public class StatsReporter {
    private static final String TAG = "Stats";

    public static void trackEvent(String event) {
        Log.i(TAG, event);
    }

    public static void trackEventWithValue(String event, String value) {
        Log.i(TAG, event + " = " + value);
    }

    public static void reportDeletion(String event, String size, int count) {
        Log.i(TAG, event + " size=" + size + " count=" + count);
    }
}
