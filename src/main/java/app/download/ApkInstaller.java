/*
 * Opens the system package installer on a downloaded APK. It returns false when path is null or
 * the file is missing, and otherwise returns what safeStartActivity reports.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.share.GenericFileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer.
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    public static boolean install(Context context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists()) {
            return false;
        }
        // The installer runs in another app, so the file goes out as a content URI with read
        // permission granted; NEW_TASK allows starting from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW)
            .setDataAndType(GenericFileProvider.getContentUri(context, Uri.fromFile(file)),
                "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return NavigationManager.safeStartActivity(context, intent);
    }
}
