package app.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

/**
 * Finds the activity of one package that handles an intent.
 */
public class ActivityResolver {

    /** The first matching activity of packageName, or null when it has none. */
    public static ActivityInfo resolveInPackage(Context context, Intent intent, String packageName) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && packageName.equals(info.activityInfo.packageName)) {
                return info.activityInfo;
            }
        }
        return null;
    }
}
