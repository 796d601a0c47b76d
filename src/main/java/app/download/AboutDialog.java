/*
 * Builds and shows a dialog with the app name, a version message and an embedded upgrade-check
 * view. show reads the version name from the package manager, inflates the upgrade view, and
 * builds the dialog around both. Only after the dialog is shown does it hand the view and dialog
 * to CheckSelfUpgradeManager.
 */
package app.download;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.alvatix.premium.selfupgrade.CheckSelfUpgradeManager;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;

/** The app's name and version, and the upgrade check. */
public class AboutDialog {
    private final Activity activity;
    private final boolean cancelOnTouchOutside;

    public AboutDialog(Activity activity, boolean cancelOnTouchOutside) {
        this.activity = activity;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void show() {
        String version;
        try {
            // Flag 0 asks for no extra package data; if the package is not found, the version
            // becomes an empty string so the message still formats.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // The dialog also checks for an upgrade: its view shows the check's progress and result.
        View upgradeView = ShareLayoutInflater.inflate(activity, com.mobiu.downloader.R.layout.about_upgrade);
        SimpleMaterialDesignDialog dialog = new SimpleMaterialDesignDialog.Builder(activity)
                .setTitle(com.wandoujia.rpc.R.string.app_name)
                .setMessage(activity.getString(com.wandoujia.rpc.R.string.about_version, version))
                .setView(upgradeView)
                .setPositiveButton(com.wandoujia.rpc.R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        // Called after show, so the upgrade manager gets a dialog that is already on screen.
        CheckSelfUpgradeManager.setupUpgradeDialog(activity, upgradeView, dialog);
    }
}
