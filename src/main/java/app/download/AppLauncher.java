package app.download;

import android.app.Activity;

import com.alvatix.premium.NavigationManager;

/**
 * Opens the home screen (Config.webViewActivityClass) from the splash.
 */
public class AppLauncher {

    public static void launch(Activity activity) {
        NavigationManager.openHome(activity);
    }
}
