package app.download;

import android.util.Log;

/** Stand-in for the screen tracker: screens are written to the log. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackScreen(String screen) {
        Log.i(TAG, "tracked screen " + screen);
    }

    public static String buildScreenName(String name) {
        return "/" + name;
    }

    /** A format tag as reported: lower case, "" when missing. */
    public static String formatTag(String tag) {
        return tag == null ? "" : tag.toLowerCase();
    }
}
