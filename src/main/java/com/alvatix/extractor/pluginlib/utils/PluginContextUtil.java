package com.alvatix.extractor.pluginlib.utils;

import com.alvatix.premium.app.PhoenixApplication;

import android.content.Context;

/**
 * The application context as the extractor plugin sees it; null before the application starts.
 */
public class PluginContextUtil {
    public static Context getAppContext() {
        return PhoenixApplication.getAppContext();
    }
}
