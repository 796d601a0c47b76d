package app.download;

import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

/** When a push from the app server was last shown. */
public final class PushHistory {
    private PushHistory() {
    }

    /** A pulled push is due once a day has passed since the last one was shown. */
    public static boolean isDue() {
        return System.currentTimeMillis() - PhoenixApplication.getAppContext().getSharedPreferences("pref.push",
                Context.MODE_PRIVATE).getLong("last_show_time", 0L) >= 24 * 60 * 60 * 1000L;
    }

    public static void setLastShowTime(long time) {
        Config.submitPrefs(PhoenixApplication.getAppContext().getSharedPreferences("pref.push", Context.MODE_PRIVATE)
                .edit().putLong("last_show_time", time));
    }
}
