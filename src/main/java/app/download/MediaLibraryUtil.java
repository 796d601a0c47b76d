/*
 * Reports whether a "media_library" entry exists in the app's private files directory.
 */
package app.download;

import android.content.Context;

import java.io.File;

public class MediaLibraryUtil {
    public static boolean isMediaLibraryCreated(Context context) {
        return new File(context.getFilesDir(), "media_library").exists();
    }
}
