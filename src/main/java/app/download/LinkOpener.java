package app.download;

import android.app.Activity;

import com.alvatix.premium.NavigationManager;

/**
 * Opens a link in the app's browser.
 */
public final class LinkOpener {
    public static void open(Activity activity, String uri) {
        NavigationManager.openWebPage(activity, uri, null, false, "link");
    }
}
