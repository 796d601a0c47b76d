package app.download;

import android.content.Context;

import java.io.File;

/** The file shared when the app itself is shared: its installed package. */
public final class ShareFileUtils {
    private ShareFileUtils() {
    }

    public static File getShareFile(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }
}
