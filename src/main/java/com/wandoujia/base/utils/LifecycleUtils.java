/*
 * Finds the activity, or other LifecycleOwner, that a context is or wraps, then adds or removes an
 * observer on its lifecycle.
 */
package com.wandoujia.base.utils;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.ContextWrapper;

/** Ties an observer to the lifecycle of the activity that a context is or wraps. */
public class LifecycleUtils {
    public static void addObserver(Context context, LifecycleObserver observer) {
        LifecycleOwner owner = findOwner(context);
        // When no owner is found, as with the application context, adding and removing both do
        // nothing without any error.
        if (owner != null) {
            owner.getLifecycle().addObserver(observer);
        }
    }

    public static void removeObserver(Context context, LifecycleObserver observer) {
        LifecycleOwner owner = findOwner(context);
        if (owner != null) {
            owner.getLifecycle().removeObserver(observer);
        }
    }

    /**
     * Walks down the chain of base contexts. A ContextThemeWrapper around an activity yields the
     * activity one step down.
     */
    private static LifecycleOwner findOwner(Context context) {
        while (context != null) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            // A context that is neither an owner nor a wrapper ends the walk, and null is
            // returned.
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
