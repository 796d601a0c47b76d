/*
 * Gets a file extension out of a URL, and looks up the MIME type that Android maps to an
 * extension.
 */
package com.wandoujia.base.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeUtil {
    /** The lower-case extension of a URL or path, without query or fragment; "" when there is none. */
    public static String getFileExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int fragment = url.indexOf('#');
        if (fragment >= 0) {
            end = fragment;
        }
        int query = url.indexOf('?');
        // A '?' after '#' is part of the fragment, so it only cuts the URL when it comes first.
        if (query >= 0 && query < end) {
            end = query;
        }
        String path = url.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getMimeTypeFromExtension(String extension) {
        // MimeTypeMap returns null for an extension it does not know.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
