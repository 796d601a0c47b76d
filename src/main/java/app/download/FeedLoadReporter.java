/*
 * Sends one FeedLoaded event per loaded feed page, naming the page by its fragment's class.
 */
package app.download;

import android.support.v4.app.Fragment;

import com.alvatix.premium.log.ReportPropertyBuilder;
import com.wandoujia.em.common.proto.Card;

import java.util.List;

/** Reports a loaded feed page: its size and whether it was a reload (direction 0). */
public final class FeedLoadReporter {
    private FeedLoadReporter() {
    }

    /**
     * A null list is reported as a count of 0.
     */
    public static void reportLoaded(Fragment fragment, List<Card> cards, int direction) {
        reportLoadedCount(fragment, cards == null ? 0 : cards.size(), direction);
    }

    public static void reportLoadedCount(Fragment fragment, int count, int direction) {
        // Any direction other than 0, such as 1 or -1, is reported as load_more.
        new ReportPropertyBuilder().setEventName("FeedLoaded")
                .setAction(direction == 0 ? "refresh" : "load_more")
                .setProperty("page", fragment.getClass().getSimpleName())
                .setProperty("count", count)
                .reportEvent();
    }
}
