package com.wandoujia.base.config;

import android.content.Context;

/** Names and switches that a build or the debug screen may override. */
public class OverridableConfig {
    public static final String GENERIC_CONFIG_PREFERENCE_NAME = "com.mobiu.downloader.config.generic";
    public static final String ONLINE_CONFIG_PREFERENCE_NAME = "com.mobiu.downloader.config.online";
    /** The folder under shared storage that holds the app's downloads. */
    public static final String ROOT_DIR = "Downloader";
    public static final String TERMS_URL = "http://www.videoapp.example/terms";
    /** Key of the debug screen's logger switch, in the generic config preferences. */
    public static final String BACKDOOR_IS_DEBUG_LOGGER_ENABLED = "backdoor.is_debug_logger_enabled";

    public static boolean isDebugLoggerEnabled() {
        return GlobalConfig.getAppContext()
                .getSharedPreferences(GENERIC_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getBoolean(BACKDOOR_IS_DEBUG_LOGGER_ENABLED, false);
    }
}
