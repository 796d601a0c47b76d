package com.alvatix.torrent;

import android.net.Uri;
import android.text.TextUtils;

import com.alvatix.torrent.model.TorrentFileTree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.DownloadTaskManager;
import app.download.TorrentLinkUtil;

/**
 * Stand-in for the torrent plugin's engine, which no served library provides. It reaches no peers.
 * A magnet link's own display name (dn) and exact length (xl) give its one file, and a link without
 * them fails as a fetch that found no metadata; a .torrent link's file is fetched and decoded
 * (bencode) for its files. Files come from the torrent's web seed (BEP 19: a magnet's ws, a
 * .torrent's url-list), fetched by the app's download manager; a file without one fails there.
 */
public final class TorrentEngine {
    private TorrentEngine() {
    }

    public static List<TorrentFileTree> listFiles(String link) throws IOException {
        if (TorrentLinkUtil.isTorrentFileLink(link)) {
            try (InputStream in = new URL(link).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return readTorrent(out.toString("ISO-8859-1"));
            } catch (RuntimeException e) {
                throw new IOException("not a torrent: " + link, e);
            }
        }
        Uri uri = link == null ? null : Uri.parse(link.replaceFirst("^magnet:\\?", "magnet:///?"));
        String name = uri == null ? null : uri.getQueryParameter("dn");
        String length = uri == null ? null : uri.getQueryParameter("xl");
        if (TextUtils.isEmpty(name) || length == null || !TextUtils.isDigitsOnly(length) || length.isEmpty()) {
            throw new IOException("no metadata for " + link);
        }
        List<TorrentFileTree> files = new ArrayList<>();
        addFile(files, name, Long.parseLong(length), uri.getQueryParameter("ws"), true);
        return files;
    }

    /** Starts downloading the chosen files of link into dir, each a task of the download manager. */
    public static void download(String link, List<TorrentFileTree> files, String dir, String from) {
        for (TorrentFileTree file : files) {
            if (file.isSelected()) {
                DownloadTaskManager.add(file.getUrl(), dir, file.getName(), new File(file.getName()).getName(), null,
                        link + "|" + file.getName(), from);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TorrentFileTree> readTorrent(String data) {
        Map<String, Object> torrent = (Map<String, Object>) decode(data, new int[1]);
        Map<String, Object> info = (Map<String, Object>) torrent.get("info");
        String name = text(info.get("name"));
        Object seeds = torrent.get("url-list");
        if (seeds instanceof List) {
            seeds = ((List<Object>) seeds).isEmpty() ? null : ((List<Object>) seeds).get(0);
        }
        String seed = seeds == null ? null : text(seeds);
        List<TorrentFileTree> files = new ArrayList<>();
        List<Object> entries = (List<Object>) info.get("files");
        if (entries == null) {
            addFile(files, name, (Long) info.get("length"), seed, true);
            return files;
        }
        for (Object entry : entries) {
            StringBuilder path = new StringBuilder(name);
            for (Object part : (List<Object>) ((Map<String, Object>) entry).get("path")) {
                path.append('/').append(text(part));
            }
            addFile(files, path.toString(), (Long) ((Map<String, Object>) entry).get("length"), seed, false);
        }
        return files;
    }

    /** Adds the file at path with its web seed URL (BEP 19). */
    private static void addFile(List<TorrentFileTree> files, String path, long size, String seed, boolean single) {
        String url = seed == null || (single && !seed.endsWith("/")) ? seed
                : (seed.endsWith("/") ? seed : seed + "/") + Uri.encode(path, "/");
        files.add(new TorrentFileTree(path, size, url));
    }

    /**
     * Decodes the bencoded value at at[0] of data (one char a byte) and moves past it: a byte
     * string (String), an integer (Long), a list or a dictionary (its keys as text).
     */
    private static Object decode(String data, int[] at) {
        char type = data.charAt(at[0]);
        if (type == 'i') {
            int end = data.indexOf('e', at[0]);
            long value = Long.parseLong(data.substring(at[0] + 1, end));
            at[0] = end + 1;
            return value;
        }
        if (type == 'l' || type == 'd') {
            at[0]++;
            List<Object> items = new ArrayList<>();
            while (data.charAt(at[0]) != 'e') {
                items.add(decode(data, at));
            }
            at[0]++;
            if (type == 'l') {
                return items;
            }
            Map<String, Object> dict = new HashMap<>();
            for (int i = 0; i + 1 < items.size(); i += 2) {
                dict.put(text(items.get(i)), items.get(i + 1));
            }
            return dict;
        }
        int colon = data.indexOf(':', at[0]);
        int start = colon + 1;
        at[0] = start + Integer.parseInt(data.substring(at[0], colon));
        return data.substring(start, at[0]);
    }

    /** A decoded byte string as UTF-8 text. */
    private static String text(Object bytes) {
        return new String(((String) bytes).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
