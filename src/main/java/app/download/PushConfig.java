package app.download;

import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fcm.FcmService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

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

    /**
     * Shows the first of the fetched pushes (config "push": a list of push messages' data, as
     * FcmService takes them) through the push path, which records a posted one in PushHistory.
     */
    public static void showDuePush(Context context) {
        List<Map<String, String>> pushes = new Gson().fromJson(Config.getOnlineConfig("push"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        if (pushes == null || pushes.isEmpty()) {
            return;
        }
        FcmService.handleRemoteMessage(context,
                new RemoteMessage.Builder(context.getPackageName()).setData(pushes.get(0)).build());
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
