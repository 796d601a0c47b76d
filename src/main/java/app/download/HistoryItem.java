package app.download;

/** One watched page in the user's history on the app's server, known by its URL. */
public class HistoryItem {
    private String url;

    public HistoryItem() {
    }

    public HistoryItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
