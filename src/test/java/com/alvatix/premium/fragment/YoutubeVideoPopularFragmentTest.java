/*
 * Drives the popular-videos list end to end against a local card server. Cards are queued for the
 * /list/popular path, and the list screen is opened on it. The test then polls the recycler's
 * adapter until its count reaches each expected page size, and scrolling past the first page is
 * what makes the count grow.
 */
package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.open;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoPopularFragmentTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void popularShowsTheServersVideosTenAPageAndLoadsMoreOnScroll() throws Exception {
        // Sixteen cards are queued in all, yet the last wait expects 15 items, so the card with a
        // null action is not expected to show as an item.
        for (int i = 0; i < 15; i++) {
            server.addCard("/list/popular", AppServer.card(15, "Video " + i, "k" + i, "http://v.example/" + i));
        }
        server.addCard("/list/popular", AppServer.card(15, "No action", "none", null));
        CommonMixedListActivity activity = open("/list/popular");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.k9) instanceof YoutubeVideoPopularFragment);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        // The adapter fills from a background request, so its count is polled rather than checked
        // once, and the first page is expected to hold exactly ten.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        });
        assertEquals("Video 0", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Scrolling to the last item of the first page and then a few pixels further moves the
        // list past its end, which is what asks for the next page.
        list.scrollToPosition(9);
        list.scrollBy(0, 10);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 15;
            }
        });
    }
}
