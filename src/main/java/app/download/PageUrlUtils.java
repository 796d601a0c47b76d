package app.download;

import android.net.Uri;

/** The page URL of a list: its path and query, without scheme and host. */
public final class PageUrlUtils {
    private PageUrlUtils() {
    }

    public static String toPageUrl(Uri uri) {
        if (uri == null) {
            return null;
        }
        String query = uri.getEncodedQuery();
        return query == null ? uri.getEncodedPath() : uri.getEncodedPath() + "?" + query;
    }
}
