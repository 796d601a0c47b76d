package app.download;

import android.net.Uri;

/**
 * URL helpers.
 */
public class UrlUtil2 {

    /** The host of the URL, or null when it has none. */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /** The last path segment of the URL (a short link's id), or defaultValue when it has none. */
    public static String parseId(String url, String defaultValue) {
        if (url == null) {
            return defaultValue;
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return segment == null || segment.isEmpty() ? defaultValue : segment;
    }
}
