/*
 * Static helpers about the running app and device: they find the activity behind a context or view
 * and check whether it is still usable, read this package's version, check flags on the
 * application, and measure storage. The version getters share getPackageInfo, which turns a
 * missing package into null, so callers fall back to 0 or "". Free space comes from
 * availableBytes, which gives 0 when StatFs rejects the path.
 */
package com.wandoujia.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import com.alvatix.premium.app.PhoenixApplication;

import java.io.File;

public class SystemUtil {
    /** An activity that is neither finishing nor destroyed; a non-activity context counts as invalid. */
    public static boolean isActivityValid(Context context) {
        // A dialog's or a view's context wraps its activity.
        Activity activity = getActivityFromContext(context);
        if (activity == null) {
            return false;
        }
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The activity that context is, or wraps; null when there is none. */
    public static Activity getActivityFromContext(Context context) {
        // Unwraps one layer per pass until an activity turns up; the application context or any
        // other non-wrapper context ends the walk with null, and so does a null context, since
        // instanceof is false for null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivityFromView(View view) {
        return view == null ? null : getActivityFromContext(view.getContext());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 means the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Never returns null, so callers such as isBeta can call string methods on the result.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A beta build carries "beta" in its version name. */
    public static boolean isBeta() {
        // Case-insensitive: a version name such as "2.1-Beta" lowercases to contain "beta".
        return getVersionName(PhoenixApplication.getAppContext()).toLowerCase().contains("beta");
    }

    public static boolean isYoutubeContent(Context context) {
        Context app = context.getApplicationContext();
        // An application context of any other type yields false instead of failing the cast.
        return app instanceof PhoenixApplication && ((PhoenixApplication) app).isYoutubeContent();
    }

    public static long getAvailableInternalStorage() {
        return availableBytes(Environment.getDataDirectory());
    }

    public static boolean checkAvailableInternalStorage(long bytes) {
        return getAvailableInternalStorage() >= bytes;
    }

    public static long getAvailableExternalStorage() {
        return availableBytes(Environment.getExternalStorageDirectory());
    }

    public static boolean checkAvailableExternalStorage(long bytes) {
        // Unmounted external storage fails the check before its free space is read.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && getAvailableExternalStorage() >= bytes;
    }

    public static long getTotalExternalMemorySize() {
        try {
            // Reports the volume's full capacity rather than its free space; 0 when StatFs rejects
            // the path.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static boolean isExternalStorageRemovable(File path) {
        try {
            // Environment throws IllegalArgumentException for a path on no known storage device,
            // and that counts as not removable.
            return Environment.isExternalStorageRemovable(path);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static long availableBytes(File dir) {
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
