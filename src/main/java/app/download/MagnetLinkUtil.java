package app.download;

import java.util.Locale;

public class MagnetLinkUtil {
    /** A magnet URI naming a BitTorrent info hash. */
    public static boolean isMagnetLink(String link) {
        return link != null && link.toLowerCase(Locale.US).startsWith("magnet:?") && link.toLowerCase(Locale.US).contains("xt=urn:btih:");
    }
}
