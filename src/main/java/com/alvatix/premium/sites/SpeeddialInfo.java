package com.alvatix.premium.sites;

/**
 * A speed-dial entry: a web page or an intent:// link, with its title.
 */
public class SpeeddialInfo {
    private final String url;
    private final String title;

    public SpeeddialInfo(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
