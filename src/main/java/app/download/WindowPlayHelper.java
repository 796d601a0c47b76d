package app.download;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Texts of the window play setting. */
public final class WindowPlayHelper {
    private WindowPlayHelper() {
    }

    /** Says when the floating window still needs the permission to draw over other apps. */
    public static String getSummary(Context context) {
        boolean permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        return context.getString(WindowPlayConfig.isWindowPlayEnabled() && !permitted
                ? com.wandoujia.rpc.R.string.setting_window_play_no_permission
                : com.wandoujia.rpc.R.string.setting_window_play_summary);
    }
}
