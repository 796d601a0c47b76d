package util;

import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;

/**
 * How many times the app has been used, kept in the app's settings.
 */
public class UsageCounter {
    private static final String KEY = "key_usage_count";

    public static int get() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.usage", Context.MODE_PRIVATE).getInt(KEY, 0);
    }

    public static void set(int count) {
        PhoenixApplication.getAppContext().getSharedPreferences("pref.usage", Context.MODE_PRIVATE).edit().putInt(KEY, count).apply();
    }
}
