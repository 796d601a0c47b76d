package common;

import com.alvatix.premium.configs.Config;

/** The debug screen's player choice: force ExoPlayer or force the web view's player. */
public final class PlayerSwitch {
    private PlayerSwitch() {
    }

    public static boolean isForceExo() {
        return Config.getPreferences().getBoolean("backdoor.force_use_exo_player", false);
    }

    public static boolean isForceWebview() {
        return Config.getPreferences().getBoolean("backdoor.force_use_webview_player", false);
    }
}
