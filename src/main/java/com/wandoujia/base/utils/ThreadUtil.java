/*
 * Tells whether the calling thread runs the app's main looper.
 */
package com.wandoujia.base.utils;

import android.os.Looper;

public class ThreadUtil {
    public static boolean currentOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
