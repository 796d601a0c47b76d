/*
 * Writes debug log lines under one tag for a page's start, its finish and its load errors; each
 * line names the step first and the URL last, and an error line adds its code and description.
 */
package common;

import com.alvatix.util.ProductionEnv;

/**
 * Logs the load steps of the app's web pages.
 */
public final class WebLogger {
    private static final String TAG = "WebLogger";

    private WebLogger() {
    }

    public static void logPageStarted(String url) {
        ProductionEnv.debugLog(TAG, "started " + url);
    }

    public static void logPageFinished(String url) {
        ProductionEnv.debugLog(TAG, "finished " + url);
    }

    public static void logPageError(String url, int errorCode, String description) {
        ProductionEnv.debugLog(TAG, "error " + errorCode + " " + description + " " + url);
    }
}
