/*
 * Builds the upgrade popup's content view and wires its two buttons. The caller's CommonPopupView
 * shows the popup, and both buttons dismiss it. Both public entry points share create, which
 * inflates the layout, fills the title and message from the UpgradeConfig and attaches the click
 * handlers. The banner variant then fills the banner image and always keeps "Later" visible.
 */
package app.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.premium.selfupgrade.CheckSelfUpgradeManager;
import com.alvatix.premium.selfupgrade.incremental_upgrade.IUpgradeDownloader;
import com.alvatix.premium.selfupgrade.incremental_upgrade.UpgradeConfig;
import com.alvatix.premium.views.CommonPopupView;
import com.mobiu.downloader.R;

/**
 * The content of the upgrade popup: banner, the new version and its title, "Upgrade" and (unless
 * the upgrade is forced) "Later". The callback hears true for Upgrade, false for Later.
 */
public final class UpgradePopupFactory {

    private UpgradePopupFactory() {
    }

    public static View createView(Activity activity, CommonPopupView popup, UpgradeConfig config, Bitmap banner,
                                  UpgradeCallback callback) {
        // Strong mode is always off in this variant, so "Later" stays visible.
        View view = create(activity, popup, config, callback, false);
        ImageView bannerView = (ImageView) view.findViewById(R.id.upgrade_popup_banner);
        // With a null banner, the image view keeps the visibility set in the layout.
        if (banner != null) {
            bannerView.setImageBitmap(banner);
            bannerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static View createView(Activity activity, CommonPopupView popup, UpgradeConfig config,
                                  UpgradeCallback callback, boolean isStrongMode) {
        return create(activity, popup, config, callback, isStrongMode);
    }

    private static View create(Activity activity, final CommonPopupView popup, final UpgradeConfig config,
                               final UpgradeCallback callback, boolean isStrongMode) {
        // The title joins the found-new-version string and the version: for version 2.1 it reads
        // that string followed by ": 2.1".
        View view = ShareLayoutInflater.inflate(activity, R.layout.upgrade_popup);
        ((TextView) view.findViewById(R.id.upgrade_popup_title)).setText(
            activity.getString(R.string.setting_dialog_find_new_version) + ": " + config.getVersion());
        ((TextView) view.findViewById(R.id.upgrade_popup_message)).setText(config.getUpdateTitle());
        // The click is reported, the manual download of this config starts and the popup closes.
        // Only then does a non-null callback hear true.
        view.findViewById(R.id.upgrade_popup_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckSelfUpgradeManager.reportClickEvent("normal_update_dialog", true);
                CheckSelfUpgradeManager.getInstance().startUpgrade(IUpgradeDownloader.DownloadMode.MANUALLY, config);
                popup.dismiss();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        View later = view.findViewById(R.id.upgrade_popup_later);
        // In strong mode "Later" is GONE, so upgrading is the only way out through these buttons.
        later.setVisibility(isStrongMode ? View.GONE : View.VISIBLE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click is reported with false and the popup closes; no download starts.
                CheckSelfUpgradeManager.reportClickEvent("normal_update_dialog", false);
                popup.dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        return view;
    }
}
