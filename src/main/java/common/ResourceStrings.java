/*
 * Looks up a string resource by id through the given context.
 */
package common;

import android.content.Context;

/**
 * Reads string resources.
 */
public final class ResourceStrings {

    private ResourceStrings() {
    }

    public static String getString(int resId, Context context) {
        return context.getString(resId);
    }
}
