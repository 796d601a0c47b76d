package app.download;

/** A detail popup's header: title, cover and description. */
public class HeaderEntry implements HeaderData {
    public final String title;
    public final String coverUrl;
    public final String description;

    public HeaderEntry(String title, String coverUrl, String description) {
        this.title = title;
        this.coverUrl = coverUrl;
        this.description = description;
    }
}
