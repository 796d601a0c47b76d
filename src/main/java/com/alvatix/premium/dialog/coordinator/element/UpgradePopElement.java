/*
 * Pop element for the app's self-upgrade: it is eligible when a downloaded APK config exists and
 * the upgrade manager says a popup should show. show either starts the upgrade directly or shows
 * the upgrade dialog, whose result ends the pop. Lifecycle hooks record install time and version
 * on create, and on resume check for upgrades and may show a popup through the manager, outside
 * the coordinator's slots. It allows covering, so it stays registered after it finishes.
 */
package com.alvatix.premium.dialog.coordinator.element;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.selfupgrade.CheckSelfUpgradeManager;
import com.alvatix.premium.selfupgrade.incremental_upgrade.IUpgradeDownloader;
import com.alvatix.premium.selfupgrade.incremental_upgrade.UpgradeConfig;
import com.wandoujia.base.utils.SystemUtil;

import app.download.BasePopElement;
import app.download.DirectUpgradeHelper;
import app.download.UpgradeCallback;

public class UpgradePopElement extends BasePopElement implements UpgradeCallback, LifecycleObserver {

    private static String TAG = "UpgradePopElement";

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        updateUpgradeRecord();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        // Runs on every resume; the popup below is shown by the manager directly and does not
        // reserve a coordinator slot.
        CheckSelfUpgradeManager.checkUpgradeFromActivity(activity);
        UpgradeConfig upgradeConfig = CheckSelfUpgradeManager.getLastDownloadedApkConfig();
        if (upgradeConfig != null && Config.shouldShowUpgradePopwindowCloseIcon()) {
            CheckSelfUpgradeManager.showPopupUpgrade(upgradeConfig, activity, true, this, true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        // Stops further lifecycle callbacks for an activity that is gone.
        activity.getLifecycle().removeObserver(this);
    }

    @Override
    protected boolean show(ViewGroup parent, View anchor) {
        // Either starts the upgrade at once, which ends the pop, or shows a dialog, whose onResult
        // calls finishPop.
        if (Config.isPopUpgradeDialogDirectly()) {
            CheckSelfUpgradeManager.getInstance().startUpgrade(IUpgradeDownloader.DownloadMode.MANUALLY, CheckSelfUpgradeManager.getLastDownloadedApkConfig());
            DirectUpgradeHelper.onDirectUpgradeStarted();
            finishPop();
        } else {
            CheckSelfUpgradeManager.getInstance().showUpgradeDialog(CheckSelfUpgradeManager.getLastDownloadedApkConfig(), activity, true, this);
        }
        // true on both paths; in the direct case the pop has already finished before returning.
        return true;
    }

    @Override
    public boolean checkCondition() {
        UpgradeConfig upgradeConfig = CheckSelfUpgradeManager.getLastDownloadedApkConfig();
        // Both a downloaded config and the manager's approval are required.
        return upgradeConfig != null && CheckSelfUpgradeManager.shouldShowPopup(upgradeConfig);
    }


    @Override
    public void onResult(Object result) {
        // Any dialog result, whatever it is, ends the pop.
        finishPop();
    }

    /**
     * Saves the install time in seconds and the version code on first launch or after a version
     * change; for example, running version 120 with 119 stored updates both, while a stored 120
     * leaves them as they are.
     */
    private void updateUpgradeRecord() {
        int currentVersionCode = SystemUtil.getVersionCode(PhoenixApplication.getAppContext());
        if (Config.isFirstLaunch() ||
                currentVersionCode != Config.getLastApkInstallVersion()) {
            Config.setLastApkInstallTime(System.currentTimeMillis() / 1000);
            Config.setLastApkInstallVersion(currentVersionCode);
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean allowsCover() {
        return true;
    }
}
