/*
 * Sends a "PageView" event naming the fragment's class each time bind is called; the single shared
 * instance holds no state.
 */
package app.download;

import android.support.v4.app.Fragment;

import com.alvatix.premium.log.ReportPropertyBuilder;

/** Reports each list page that gets a view. */
public final class ListFragmentBinder {
    public static final ListFragmentBinder INSTANCE = new ListFragmentBinder();

    private ListFragmentBinder() {
    }

    public void bind(Fragment fragment) {
        new ReportPropertyBuilder().setEventName("PageView")
                .setProperty("page", fragment.getClass().getSimpleName()).reportEvent();
    }
}
