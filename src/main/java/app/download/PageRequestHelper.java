package app.download;

import android.content.Context;

/** Makes the page requests of one list and keeps the offset of the page after the last one. */
public class PageRequestHelper {
    private final String url;
    private String nextOffset;

    public PageRequestHelper(Context context, String url) {
        this.url = url;
    }

    /** Direction 0 asks for the first page again; any other the page after the last one. */
    public PageRequest newRequest(int direction) {
        return new PageRequest(url, direction == 0 ? null : nextOffset, direction);
    }

    public void onPageReset(PageRequest request) {
        nextOffset = request.nextOffset;
    }

    public void onPageAppended(PageRequest request) {
        nextOffset = request.nextOffset;
    }
}
