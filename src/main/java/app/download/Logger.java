package app.download;

import android.util.Log;

/** Traces the entry points that the code marks (services, notifications). */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void trace(String message) {
        Log.d(TAG, message);
    }
}
