package app.download;

import com.alvatix.premium.selfupgrade.CheckSelfUpgradeManager;

/** The upgrade that starts with no dialog, when the pop is set to upgrade directly. */
public class DirectUpgradeHelper {
    /** Reports that the downloaded upgrade was started directly. */
    public static void onDirectUpgradeStarted() {
        CheckSelfUpgradeManager.reportDownloadEvent("direct_upgrade", true, -1);
    }
}
