package com.alvatix.premium.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The FileProvider of the share intents: a file:// Uri of a shared file becomes a content:// Uri
 * that the receiving app may read (paths in res/xml/share_file_paths.xml).
 */
public class GenericFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".share.fileprovider";
    }

    /** The content Uri of a file Uri; other Uris, and files the provider does not serve, as they are. */
    public static Uri getContentUri(Context context, Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        try {
            return getUriForFile(context, getAuthority(context), new File(uri.getPath()));
        } catch (IllegalArgumentException e) {
            return uri;
        }
    }

    /** Puts the file as the extra, with read permission and the content type. */
    public static void putStreamExtra(Intent intent, Context context, Uri uri, String extraName, String contentType) {
        intent.putExtra(extraName, getContentUri(context, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (contentType != null) {
            intent.setType(contentType);
        }
    }
}
