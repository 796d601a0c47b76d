package com.wandoujia.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvatix.premium.app.PhoenixApplication;

/**
 * App-wide settings: the server's online config (strings in the online config preferences, written
 * by Config.putConfigs) with their defaults, and values the app keeps in its generic config.
 */
public class GlobalConfig {
    public static Context getAppContext() {
        return PhoenixApplication.getAppContext();
    }

    private static SharedPreferences online() {
        return getAppContext().getSharedPreferences(
                OverridableConfig.ONLINE_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences generic() {
        return getAppContext().getSharedPreferences(
                OverridableConfig.GENERIC_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static boolean onlineFlag(String key, boolean defaultValue) {
        String value = online().getString(key, "");
        return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    /** Regex of page URLs whose popup may use the extract cache; "" matches none. */
    public static String getPopupUseExtractCacheHost() {
        return online().getString("popup_use_extract_cache_host", "");
    }

    public static boolean shouldPreventDownloadRecommendsForCaller() {
        return onlineFlag("prevent_download_recommends_for_caller", false);
    }

    public static boolean isLargeWindowPlayerEnabled() {
        return onlineFlag("large_window_player_enabled", false);
    }

    public static boolean shouldShowPushAfterVideoPreloaded() {
        return onlineFlag("show_push_after_video_preloaded", false);
    }

    public static boolean shouldReloadOverduePushVideo() {
        return onlineFlag("reload_overdue_push_video", true);
    }

    /** Seconds a push waits for its video to preload. */
    public static long getMaxPushPreloadTime() {
        try {
            return Long.parseLong(online().getString("max_push_preload_time", "30"));
        } catch (NumberFormatException e) {
            return 30;
        }
    }

    public static String getFcmToken() {
        return generic().getString("fcm_token", null);
    }

    public static void setFcmToken(String token) {
        generic().edit().putString("fcm_token", token).apply();
    }

    public static void setNeedShowEditUserInfoCount(int count) {
        generic().edit().putInt("need_show_edit_user_info_count", count).apply();
    }
}
