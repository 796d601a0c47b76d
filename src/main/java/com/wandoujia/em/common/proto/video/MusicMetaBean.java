/*
 * Value object for one tag candidate: the provider, its name and URI, plus the title, artist,
 * album and cover URL it suggests. Every field is set once in the constructor and only read
 * through getters. Any of them may be null, because the constructor passes its arguments through
 * unchecked.
 */
package com.wandoujia.em.common.proto.video;

/**
 * One candidate for a track's tags, as a metadata provider gives it.
 */
public class MusicMetaBean {
    private String provider;
    private String providerName;
    private String providerUri;
    private String title;
    private String artist;
    private String album;
    private String coverUrl;

    public MusicMetaBean(String provider, String providerName, String providerUri, String title,
                         String artist, String album, String coverUrl) {
        this.provider = provider;
        this.providerName = providerName;
        this.providerUri = providerUri;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.coverUrl = coverUrl;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderUri() {
        return providerUri;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
