/*
 * Routes a copied link by its type. Magnet and torrent-file links go to the torrent format screen
 * with the link as both its arguments, and any other link goes to the format chooser with the
 * source "clipboard".
 */
package app.download;

import android.content.Context;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.ChooseFormatActivity;
import com.alvatix.premium.app.PhoenixApplication;

/**
 * Offers the download of a copied link: torrents through the torrent dialog, other links through
 * the format chooser.
 */
public class ClipLinkHandler {
    private final String link;

    public ClipLinkHandler(String link) {
        this.link = link;
    }

    public void process() {
        if (MagnetLinkUtil.isMagnetLink(link) || TorrentLinkUtil.isTorrentFileLink(link)) {
            // Prefers the top activity as the context and falls back to the application context
            // when there is no top activity.
            Context context = PhoenixApplication.getTopActivity() != null ? PhoenixApplication.getTopActivity() : PhoenixApplication.getAppContext();
            NavigationManager.openTorrentFormat(context, link, link, null, null, false);
        } else {
            Context context = PhoenixApplication.getAppContext();
            NavigationManager.safeStartActivity(context, ChooseFormatActivity.buildIntent(context, link, "clipboard"));
        }
    }
}
