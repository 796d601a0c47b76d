package app.download;

import android.content.Context;

import com.alvatix.premium.configs.Config;

/** Where short links are asked for: the app server's share endpoint. */
public final class ShareRequestUtil {
    private ShareRequestUtil() {
    }

    public static String getRequestUrl(Context context) {
        String base = Config.getApiBaseUrl();
        return (base.endsWith("/") ? base : base + "/") + "v1/share/generate";
    }
}
