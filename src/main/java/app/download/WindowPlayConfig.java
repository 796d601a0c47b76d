package app.download;

import android.support.v7.preference.PreferenceManager;

import com.alvatix.premium.app.PhoenixApplication;

/** The window play setting (playing in a floating window), kept under the settings key. */
public final class WindowPlayConfig {
    public static final WindowPlayConfig INSTANCE = new WindowPlayConfig();

    private WindowPlayConfig() {
    }

    public static boolean isWindowPlayEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(PhoenixApplication.getAppContext())
                .getBoolean("setting_enable_window_play", true);
    }

    /** Leaving a playing video with the home key goes on in the window while window play is on. */
    public boolean isHomeKeyWindowPlayEnabled() {
        return isWindowPlayEnabled();
    }
}
