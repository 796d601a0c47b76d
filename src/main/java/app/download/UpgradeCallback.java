package app.download;

/**
 * Hears how an upgrade prompt ended: true when the user chose to upgrade.
 */
public interface UpgradeCallback {

    void onResult(Object result);
}
