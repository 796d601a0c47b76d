package util;

import com.alvatix.premium.app.PhoenixApplication;

/**
 * How many times the app has been used, kept in the app's settings.
 */
public class UsageCounter {
    private static final String KEY = "key_usage_count";

    public static int get() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.usage", 0).getInt(KEY, 0);
    }

    public static void set(int count) {
        PhoenixApplication.getAppContext().getSharedPreferences("pref.usage", 0).edit().putInt(KEY, count).apply();
    }
}
