package com.alvatix.torrent.model;

/**
 * A file of a torrent, with its size and whether it is chosen for download.
 */
public class TorrentFileTree {
    private final String name;
    private final long size;
    private boolean selected;

    public TorrentFileTree(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long size() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select(boolean selected) {
        this.selected = selected;
    }
}
