package app.download;

import android.util.Log;

/** Stand-in for the analytics service: events and screens are written to the log. */
public class AnalyticsManager {
    private static final String TAG = "Analytics";
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void report(ReportProperty property) {
        Log.i(TAG, "event " + property);
    }

    /** A screen shown; property may be null. */
    public void reportScreen(String screen, ReportProperty property) {
        Log.i(TAG, "screen " + screen + (property == null ? "" : " " + property));
    }

    /** The push token changed. */
    public void reportToken() {
        Log.i(TAG, "token changed");
    }

    /** The user's content settings changed: later events start a new profile. */
    public void reset() {
        Log.i(TAG, "reset");
    }
}
