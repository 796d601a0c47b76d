package com.alvatix.torrent;

import android.net.Uri;
import android.text.TextUtils;

import com.alvatix.torrent.model.TorrentFileTree;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the torrent plugin's engine, which no served library provides. It reaches no peers,
 * so it has no torrent metadata: a magnet link's own display name (dn) and exact length (xl) give
 * its one file, and a link without them fails as a fetch that found no metadata.
 */
public final class TorrentEngine {
    private TorrentEngine() {
    }

    public static List<TorrentFileTree> listFiles(String magnet) throws IOException {
        Uri uri = magnet == null ? null : Uri.parse(magnet.replaceFirst("^magnet:\\?", "magnet:///?"));
        String name = uri == null ? null : uri.getQueryParameter("dn");
        String length = uri == null ? null : uri.getQueryParameter("xl");
        if (TextUtils.isEmpty(name) || length == null || !TextUtils.isDigitsOnly(length) || length.isEmpty()) {
            throw new IOException("no metadata for " + magnet);
        }
        return Collections.singletonList(new TorrentFileTree(name, Long.parseLong(length)));
    }
}
