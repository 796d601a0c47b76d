package app.download;

import android.os.Build;
import android.provider.Settings;

import com.alvatix.premium.app.PhoenixApplication;

/** Whether a video may go on in the floating window, and whether the overlay permission is due. */
public final class WindowPlayUtils {
    private WindowPlayUtils() {
    }

    private static boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(PhoenixApplication.getAppContext());
    }

    public static boolean canPlayInWindow() {
        return WindowPlayConfig.isWindowPlayEnabled() && canDrawOverlays();
    }

    public static boolean needRequestPermission() {
        return WindowPlayConfig.isWindowPlayEnabled() && !canDrawOverlays();
    }
}
