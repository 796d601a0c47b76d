package app.download;

import android.util.Log;

/**
 * The page-view tracker: pages shown are written to the log. An instance follows one page of a
 * pager (a fragment): it tells its callback when the page becomes visible or hidden, once each.
 */
public class PageTracker {
    private static final PageTracker INSTANCE = new PageTracker();
    private static final java.util.Map<android.support.v4.app.Fragment, PageTracker> TRACKERS = new java.util.HashMap<>();

    /** Told when its page shows and hides. */
    public interface Callback {
        void onPageVisible();

        void onPageInvisible();
    }

    private Callback callback;
    private android.support.v4.app.Fragment page;
    private boolean visible;

    private PageTracker() {
    }

    public PageTracker(android.support.v4.app.Fragment page, Callback callback) {
        this.page = page;
        this.callback = callback;
        TRACKERS.put(page, this);
    }

    public void destroy() {
        TRACKERS.remove(page);
    }

    public static void onFragmentVisible(android.support.v4.app.Fragment page) {
        PageTracker tracker = TRACKERS.get(page);
        if (tracker != null && !tracker.visible) {
            tracker.visible = true;
            tracker.callback.onPageVisible();
        }
    }

    public static void onFragmentHidden(android.support.v4.app.Fragment page) {
        PageTracker tracker = TRACKERS.get(page);
        if (tracker != null && tracker.visible) {
            tracker.visible = false;
            tracker.callback.onPageInvisible();
        }
    }

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public void onPageShown(int pageId) {
        Log.i("Analytics", "page shown " + pageId);
    }
}
