/*
 * Asks Config whether to offer turning notifications on, and shows a two-button dialog whose
 * positive button sends the user to the system notification settings for this app, while the
 * negative button only closes it. show does not check shouldShow itself, so the caller decides
 * when to ask.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;

/** On the settings screen, asks to turn notifications on while they are off (see Config). */
public final class SettingsPrompt {
    private SettingsPrompt() {
    }

    public static boolean shouldShow() {
        return Config.shouldShowEnablePushDialog();
    }

    /**
     * The activity is final so the click listener can reach it later; it is both the dialog's
     * context and the screen that opens the settings.
     */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(com.wandoujia.rpc.R.string.setting_prompt_enable_push)
                .setPositiveButton(com.wandoujia.rpc.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NavigationManager.openAppNotificationSettings(activity);
                    }
                })
                .setNegativeButton(com.wandoujia.rpc.R.string.cancel, null)
                .show();
    }
}
