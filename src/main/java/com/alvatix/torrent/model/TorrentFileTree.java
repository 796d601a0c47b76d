package com.alvatix.torrent.model;

/**
 * A file of a torrent (its path in the torrent), with its size, the web seed it can be fetched
 * from (null without one) and whether it is chosen for download.
 */
public class TorrentFileTree {
    private final String name;
    private final long size;
    private final String url;
    private boolean selected;

    public TorrentFileTree(String name, long size, String url) {
        this.name = name;
        this.size = size;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public long size() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select(boolean selected) {
        this.selected = selected;
    }
}
