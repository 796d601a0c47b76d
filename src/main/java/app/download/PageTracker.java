package app.download;

import android.util.Log;

/** Stand-in for the page-view tracker: pages shown are written to the log. */
public class PageTracker {
    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void onPageShown(int pageId) {
        Log.i("Analytics", "page shown " + pageId);
    }
}
