package util;

import com.alvatix.util.ProductionEnv;

/**
 * Records errors that the app recovers from.
 */
public class ErrorTracker {
    public static void logException(Throwable throwable) {
        ProductionEnv.logException(throwable);
    }
}
