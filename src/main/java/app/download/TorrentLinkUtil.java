/*
 * Tells whether a link is an http or https URL whose path ends in .torrent, ignoring case.
 */
package app.download;

import android.net.Uri;

import java.util.Locale;

public class TorrentLinkUtil {
    /** An http(s) link to a .torrent file. */
    public static boolean isTorrentFileLink(String link) {
        if (link == null) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String path = uri.getPath();
        // Only the path is checked, so x.torrent?a=1 matches while /get?f=x.torrent does not.
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && path != null && path.toLowerCase(Locale.US).endsWith(".torrent");
    }
}
