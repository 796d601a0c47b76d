package app.download;

import android.net.Uri;
import android.util.Pair;

/**
 * Player cache keys: a media URL without its query (signatures and expiry change), so the same
 * stream maps to the same cached bytes.
 */
public class CacheKeys {
    /** (page URL, cache key of the media URL). */
    public static Pair<String, String> create(String pageUrl, String mediaUrl) {
        Uri uri = Uri.parse(mediaUrl);
        return Pair.create(pageUrl, uri.getScheme() + "://" + uri.getHost() + uri.getPath());
    }
}
