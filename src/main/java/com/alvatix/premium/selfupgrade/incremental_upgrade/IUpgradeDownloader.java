package com.alvatix.premium.selfupgrade.incremental_upgrade;

/**
 * Downloads an upgrade APK.
 */
public interface IUpgradeDownloader {

    /** MANUALLY: the user asked for it; AUTOMATIC: a background check started it. */
    enum DownloadMode {
        MANUALLY,
        AUTOMATIC
    }
}
