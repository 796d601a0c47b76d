package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.preference.PreferenceManager;

import com.alvatix.premium.ClipMonitor.ClipMonitorService;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

/**
 * The user's switches of the settings screens, kept in the default preferences under the keys of
 * the settings XML (so a CheckBoxPreference and these accessors read the same value), and the
 * switches of the debug screen under "debug." keys.
 */
public final class MusicBarHelper {
    private MusicBarHelper() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(PhoenixApplication.getAppContext());
    }

    private static boolean get(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static void put(String key, boolean value) {
        Config.submitPrefs(prefs().edit().putBoolean(key, value));
    }

    // Notification channels: the user's choice, and notifications allowed by the system.
    public static boolean isGeneralChannelEnabled(Context context) {
        return get("setting_channel_general", true) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void setGeneralChannelEnabled(boolean enabled) {
        put("setting_channel_general", enabled);
    }

    public static boolean isDownloadChannelEnabled(Context context) {
        return get("setting_channel_download", true) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void setDownloadChannelEnabled(boolean enabled) {
        put("setting_channel_download", enabled);
    }

    public static boolean isHighPriorityChannelEnabled(Context context) {
        return get("setting_channel_high_priority", true) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void setHighPriorityChannelEnabled(boolean enabled) {
        put("setting_channel_high_priority", enabled);
    }

    /** Pushes go to the general channel. */
    public static boolean isPushEnabled(Context context) {
        return isGeneralChannelEnabled(context);
    }

    /** Head-up pushes go to the high priority channel. */
    public static boolean canHeadUp(Context context) {
        return isHighPriorityChannelEnabled(context);
    }

    public static void setMultiThreadDownloadEnabled(boolean enabled) {
        put("setting_enable_multi_thread_download", enabled);
    }

    public static boolean isWifiOnlyEnabled() {
        return get("setting_enable_wifi_only", false);
    }

    public static void setWifiOnlyEnabled(boolean enabled) {
        put("setting_enable_wifi_only", enabled);
    }

    /** Starts or stops the clipboard link monitor with the setting. */
    public static void setClipMonitorEnabled(boolean enabled) {
        put("setting_enable_clipmonitor", enabled);
        Context context = PhoenixApplication.getAppContext();
        if (shouldKeepRunning()) {
            ClipMonitorService.start(context);
        } else {
            ClipMonitorService.stop(context);
        }
    }

    /** The clipboard monitor runs while both the user's setting and the remote switch are on. */
    public static boolean shouldKeepRunning() {
        return get("setting_enable_clipmonitor", true) && Config.isClipServiceEnabled();
    }

    public static void setWindowPlayEnabled(boolean enabled, Activity activity) {
        put("setting_enable_window_play", enabled);
    }

    public static void setOptimizeSearchResultEnabled(boolean enabled) {
        put("setting_enable_optimize_search_result", enabled);
    }

    /** Whether searches made in pages may be run as the app's own (optimized) search. */
    public static boolean isSupported() {
        return get("setting_enable_optimize_search_result", true);
    }

    public static boolean isShowMusicPlayBackBar() {
        return get("setting_show_music_play_back_bar", true);
    }

    public static void setShowMusicPlayBackBar(boolean show) {
        put("setting_show_music_play_back_bar", show);
    }

    public static boolean isMusicBarEnabled() {
        return isShowMusicPlayBackBar() && !Config.isMusicBarHiddenByUser();
    }

    // Debug screen switches.
    public static boolean isFirstLaunch() {
        return get("debug.first_launch", false);
    }

    public static void setFirstLaunch(boolean enabled) {
        put("debug.first_launch", enabled);
    }

    public static boolean isForceRestart() {
        return get("debug.force_restart", false);
    }

    public static void setForceRestart(boolean enabled) {
        put("debug.force_restart", enabled);
    }

    public static boolean isAlternate() {
        return get("debug.alternate", false);
    }

    public static void setAlternate(boolean enabled) {
        put("debug.alternate", enabled);
    }

    public static boolean isSessionEnabled() {
        return get("debug.session", false);
    }

    public static void setSessionEnabled(boolean enabled) {
        put("debug.session", enabled);
    }

    public static boolean isCustomHostEnabled() {
        return get("debug.custom_host_enabled", false);
    }

    public static void setCustomHostEnabled(boolean enabled) {
        put("debug.custom_host_enabled", enabled);
    }

    public static String getCustomHost() {
        return prefs().getString("debug.custom_host", "");
    }

    public static void setCustomHost(String host) {
        Config.submitPrefs(prefs().edit().putString("debug.custom_host", host));
    }
}
