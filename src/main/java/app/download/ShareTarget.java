/*
 * Describes one share destination in one of three forms: an app-side entry, a resolved activity
 * that carries its ResolveInfo, or a bare package and activity name. Icons and labels are looked
 * up when asked for. The ResolveInfo is tried first, then the installed activity found through the
 * package manager, then the stored resources. Two targets count as the same when their package and
 * activity names match.
 */
package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;

/**
 * One place a share can go: an app's activity that takes ACTION_SEND (from a ResolveInfo or a
 * package and activity name), or an entry of the app itself drawn from an icon and a label
 * resource ("copy link").
 */
public class ShareTarget {
    public final String packageName;
    public final String activityName;
    public final int iconRes;
    public final int labelRes;
    public final CharSequence label;
    /**
     * Set only by the ResolveInfo constructor; when it is present, it wins over every other source
     * in getIcon and getLabel.
     */
    private final ResolveInfo resolveInfo;

    public ShareTarget(int iconRes, int labelRes) {
        this.packageName = null;
        this.activityName = null;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        // The label text is read once from the application context; a labelRes of 0 means the
        // entry has no label.
        this.label = labelRes == 0 ? null : PhoenixApplication.getAppContext().getText(labelRes);
        this.resolveInfo = null;
    }

    public ShareTarget(int iconRes, int labelRes, ResolveInfo info) {
        // info and its activityInfo must not be null; label stays null because getLabel loads it
        // from the ResolveInfo.
        this.packageName = info.activityInfo.packageName;
        this.activityName = info.activityInfo.name;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.label = null;
        this.resolveInfo = info;
    }

    public ShareTarget(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.iconRes = 0;
        this.labelRes = 0;
        this.label = null;
        this.resolveInfo = null;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Returns null when either name is empty, as for app-side entries, or when the component is
     * not installed, so callers can fall back without handling the exception.
     */
    private ActivityInfo findActivity(PackageManager pm) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            return null;
        }
        try {
            return pm.getActivityInfo(new ComponentName(packageName, activityName), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package, when that activity is installed; else null. */
    public String resolvePackageName(PackageManager pm) {
        ActivityInfo info = findActivity(pm);
        return info == null ? null : info.packageName;
    }

    /** The activity, when it is installed; else null. */
    public String resolveActivityName(PackageManager pm) {
        ActivityInfo info = findActivity(pm);
        return info == null ? null : info.name;
    }

    public Drawable getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        if (resolveInfo != null) {
            return resolveInfo.loadIcon(pm);
        }
        ActivityInfo info = findActivity(pm);
        // The installed activity's icon comes first, then the iconRes drawable, else null; a
        // copy-link entry has no names, so findActivity gives null and iconRes is used.
        return info != null ? info.loadIcon(pm) : iconRes != 0 ? context.getResources().getDrawable(iconRes) : null;
    }

    public CharSequence getLabel(PackageManager pm) {
        if (resolveInfo != null) {
            return resolveInfo.loadLabel(pm);
        }
        ActivityInfo info = findActivity(pm);
        // For an app-side entry findActivity gives null, so the label read at construction is
        // returned; for a name-only target whose app is gone, the result is null.
        return info != null ? info.loadLabel(pm) : label;
    }

    /** Same package and activity. */
    public static boolean isSameTarget(ShareTarget a, ShareTarget b) {
        // A null argument gives false; TextUtils.equals treats two null names as equal, so two
        // app-side entries with no package or activity compare as the same target.
        return a != null && b != null && TextUtils.equals(a.packageName, b.packageName)
                && TextUtils.equals(a.activityName, b.activityName);
    }
}
