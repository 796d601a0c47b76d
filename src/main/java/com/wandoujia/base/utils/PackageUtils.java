package com.wandoujia.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    /** When this app was first installed, in ms since the epoch; 0 when unknown. */
    public static long getApkInstallTime(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The package info of an APK file, or null when it can't be read. */
    public static PackageInfo getApkPackageInfo(Context context, String apkPath, int flags) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
    }
}
