package app.download;

/** Builds the page requests of one server list; by default the popular videos (/list/popular). */
public class PageRequestBuilder {
    private final String url;

    public PageRequestBuilder() {
        this("/list/popular");
    }

    protected PageRequestBuilder(String url) {
        this.url = url;
    }

    public PageRequest build(String offset, int direction) {
        return new PageRequest(url, offset, direction);
    }
}
