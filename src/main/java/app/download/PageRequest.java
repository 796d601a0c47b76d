package app.download;

/** One page request of a list: from offset (null: the first page); direction 0 reloads. */
public class PageRequest {
    public final String url;
    public final String offset;
    public int direction;
    public String nextOffset;

    public PageRequest(String url, String offset, int direction) {
        this.url = url;
        this.offset = offset;
        this.direction = direction;
    }
}
