package com.wandoujia.base.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileNameUtil {
    /** The file name without its directory and extension. */
    public static String getBaseName(String path) {
        return FileUtil.getFileNameWithoutExtension(path);
    }

    /** Whether both paths name the same file, after resolving "..", links and trailing slashes. */
    public static boolean isPathEqual(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return TextUtils.equals(a, b);
        }
        try {
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (IOException e) {
            return new File(a).getAbsolutePath().equals(new File(b).getAbsolutePath());
        }
    }

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }
}
