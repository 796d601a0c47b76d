package util;

import android.os.Build;

/**
 * From Android 4.4 apps may write to removable storage only in their own media folders.
 */
public class MediaStorage {
    public static boolean shouldUseMediaDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
