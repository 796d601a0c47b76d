package com.alvatix.premium.selfupgrade.incremental_upgrade;

import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;
import com.wandoujia.base.utils.SystemUtil;

import java.io.Serializable;

/**
 * The upgrade server's answer: whether an update exists, and the new version's APK (whole, or a
 * patch against one installed version), how to prompt for it and how often.
 */
public class UpgradeConfig implements Serializable {

    public enum UpdatePriority {
        NORMAL,
        STRONG
    }

    public static class Meta implements Serializable {
        public String version;
        public int versionCode;
        public String title;
        public String apkUrl;
        public String patchUrl;
        public int patchBaseVersionCode;
        public String popupBanner;
    }

    public boolean update;
    public Meta meta;
    public UpdatePriority priority = UpdatePriority.NORMAL;
    /** Seconds before the same version is notified again. */
    public long notifyInterval;
    /** Seconds before the same version pops up again. */
    public long popupInterval;

    public boolean usePatchUpdate() {
        return meta != null && !TextUtils.isEmpty(meta.patchUrl);
    }

    public boolean canPatchUpdate() {
        return usePatchUpdate() && isNewerThanInstalled()
            && meta.patchBaseVersionCode == SystemUtil.getVersionCode(PhoenixApplication.getAppContext());
    }

    public boolean canFullUpdate() {
        return meta != null && !TextUtils.isEmpty(meta.apkUrl) && isNewerThanInstalled();
    }

    private boolean isNewerThanInstalled() {
        return meta.versionCode > SystemUtil.getVersionCode(PhoenixApplication.getAppContext());
    }

    public String getVersion() {
        return meta == null ? null : meta.version;
    }

    public int getVersionCode() {
        return meta == null ? 0 : meta.versionCode;
    }

    public String getUpdateTitle() {
        return meta == null ? null : meta.title;
    }

    public String getPopupBanner() {
        return meta == null ? null : meta.popupBanner;
    }

    public UpdatePriority getPriority() {
        return priority;
    }

    public long getNotifyInterval() {
        return notifyInterval;
    }

    public long getPopupInterval() {
        return popupInterval;
    }
}
