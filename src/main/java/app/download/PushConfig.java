package app.download;

import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

/** The pushes that the app server keeps for this user's language and region. */
public final class PushConfig {
    private PushConfig() {
    }

    /** The request of the push list. */
    public static ApiClient.Request buildRequest() {
        return new ApiClient.Request("v1/push/config")
                .param("language", Config.getLanguageCode())
                .param("region", Config.getLocationCode())
                .param("since", String.valueOf(PhoenixApplication.getAppContext()
                        .getSharedPreferences("pref.push", Context.MODE_PRIVATE).getLong("last_fetch_time", 0L)));
    }

    public static final class Store {
        private Store() {
        }

        public static void setLastFetchTime(long time) {
            Config.submitPrefs(PhoenixApplication.getAppContext().getSharedPreferences("pref.push", Context.MODE_PRIVATE)
                    .edit().putLong("last_fetch_time", time));
        }
    }
}
