package com.alvatix.util;

import android.util.Log;

import rx.functions.Action1;

/** Logging for the whole app: debug lines, and errors that are logged and kept going past. */
public class ProductionEnv {
    private static final String TAG = "ProductionEnv";

    public static void debugLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** Reports an unexpected state; the app goes on. */
    public static void throwExceptForDebugging(Throwable throwable) {
        Log.e(TAG, "unexpected", throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void printStacktrace(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    /** An error handler for subscriptions that reports the error. */
    public static Action1<Throwable> debuggingThrowableAction() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwExceptForDebugging(throwable);
            }
        };
    }
}
