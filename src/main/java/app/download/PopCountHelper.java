package app.download;

import android.content.Context;

/** How many times each start-up pop (by its id) was shown on this device. */
public final class PopCountHelper {
    private static final String PREFS = "pref.home_pop";

    private PopCountHelper() {
    }

    public static int getPopCount(Context context, String id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(id, 0);
    }

    public static void addPopCount(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(id, getPopCount(context, id) + 1).apply();
    }
}
