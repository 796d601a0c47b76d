/*
 * File helpers for a private folder under external storage and for the download root: creating a
 * file, moving a file into a folder, and testing whether a path lies under either folder.
 */
package app.download;

import android.app.Activity;
import android.os.Environment;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.downloader.SecretFileActivity;
import com.wandoujia.base.utils.MimeTypeUtil;

import java.io.File;
import java.io.IOException;

public class SecretFileUtil {

    public static File createFileIfAbsent(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                // A failure here is only printed; the File is returned whether or not it exists on
                // disk.
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * 是否存在于私密文件夹
     */
    public static boolean isInSecretDir(String path) {
        if (path != null) {
            String string = getSecretDir().getAbsolutePath();
            // The prefix comes from buildFilePath, using the secret folder and the extension
            // inferred from path, so the result depends on the path's type as well as its folder.
            final String filePath = buildFilePath(string, path);
            return path.startsWith(filePath);
        }
        return false;
    }

    public static boolean moveFile(String from, String to) {
        File file = new File(from);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        File toFile = new File(to);
        if (!toFile.exists()) {
            // mkdir creates only the last level; if a parent is missing it returns false and the
            // rename below fails.
            toFile.mkdir();
        }
        // The file keeps its name inside the target folder; renameTo returns false rather than
        // throwing when the move fails.
        return file.renameTo(new File(to, file.getName()));
    }

    public static boolean isInDownloadDir(String path) {
        if (path == null) {
            return false;
        }
        final String rootDir = Config.getRootDir();
        final String filePath = buildFilePath(rootDir, path);
        return path.startsWith(filePath);
    }

    public static String buildFilePath(String dir, String path) {
        String ext;
        String mime;
        // Goes from the path's extension to a MIME type and back to that type's extension, then
        // joins it with dir in FileNames.buildName.
        ext = MimeTypeUtil.getFileExtensionFromUrl(path);
        mime = MimeTypeUtil.getMimeTypeFromExtension(ext);
        ext = FileNames.extensionFromMimeType(mime);
        return FileNames.buildName(dir, ext);
    }

    public static File getSecretDir() {
        // Resolved on each call from the current external storage root.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/downloader/secret");
    }


    /**
     * 是否来自私密文件夹的activity
     */
    public static boolean isSecretActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Compares exact class names, so a subclass of SecretFileActivity does not match.
        return activity.getClass().getName().equals(SecretFileActivity.class.getName());
    }
}
