/*
 * Shows a one-time guide dialog and records that in GuidePrefs. wasShown reads that flag, and show
 * does not check it itself, so callers test wasShown first.
 */
package app.download;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.mobiu.downloader.R;

/**
 * Tells the user once where downloads go and how to follow them.
 */
public class AfterDownloadGuide {
    private static final String KEY = "after_download_guide_shown";

    public static boolean wasShown() {
        return GuidePrefs.getPrefs().getBoolean(KEY, false);
    }

    public static void show(Activity activity) {
        // A missing or finishing activity can't host a dialog, so nothing is shown and the flag
        // stays unset for a later screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.after_download_guide_title)
                .setMessage(R.string.after_download_guide_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // The flag is set as soon as the dialog appears, whether or not the user taps OK.
        GuidePrefs.getPrefs().edit().putBoolean(KEY, true).apply();
    }
}
