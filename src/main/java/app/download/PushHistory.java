package app.download;

import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

/** When a push from the app server was last shown. */
public final class PushHistory {
    private PushHistory() {
    }

    public static void setLastShowTime(long time) {
        Config.submitPrefs(PhoenixApplication.getAppContext().getSharedPreferences("pref.push", Context.MODE_PRIVATE)
                .edit().putLong("last_show_time", time));
    }
}
