/*
 * Path and file helpers. They get name parts from the text after the last separator, test and
 * measure files with File, and read volume space with StatFs. The empty-path checks return "",
 * false or 0 instead of building a File.
 */
package com.wandoujia.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    /** The extension after the last dot of the file name, without the dot; "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // For "a/b.tar.gz" this gives "gz". For ".hidden" the dot sits at index 0, so the result
        // is "hidden".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // When there is no separator, lastIndexOf gives -1, so the whole string is the name. A
        // trailing separator, as in "dir/", gives "".
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Using dot <= 0 keeps a leading-dot name whole, so ".hidden" stays ".hidden", while
        // "clip.mp4" becomes "clip".
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(String path) {
        // A missing file reports length 0 too, so 0 does not tell an empty file from an absent
        // one.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** A directory that exists and that this process may write into. */
    public static boolean canWrite(File dir) {
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    public static long getAvailableBytes(String path) {
        try {
            // StatFs rejects a path it can't stat with IllegalArgumentException, and the catch
            // turns that, or a null path, into 0.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException | NullPointerException e) {
            return 0;
        }
    }

    public static long getAllBytes(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (IllegalArgumentException | NullPointerException e) {
            return 0;
        }
    }

    /** Whether path lies on the primary shared storage (Environment.getExternalStorageDirectory). */
    public static boolean isExternalFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The added separator keeps a sibling from matching. With root "/storage/emulated/0",
        // "/storage/emulated/01/x" is not counted, while the root itself is.
        return path.equals(root) || path.startsWith(root + File.separator);
    }
}
