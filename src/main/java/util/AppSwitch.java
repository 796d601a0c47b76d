/*
 * Reads and writes one boolean in the private pref.switches preferences. It is on when it was
 * never set, and setOn saves asynchronously through apply.
 */
package util;

import android.content.Context;

/**
 * The app's master switch, kept in the switches file.
 */
public class AppSwitch {
    private static final String KEY = "key.app_switch_on";

    public static boolean isOn(Context context) {
        return context.getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean(KEY, true);
    }

    public static void setOn(Context context, boolean on) {
        context.getSharedPreferences("pref.switches", Context.MODE_PRIVATE).edit().putBoolean(KEY, on).apply();
    }
}
