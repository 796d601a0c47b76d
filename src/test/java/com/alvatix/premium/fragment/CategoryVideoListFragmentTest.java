/*
 * Checks that a category list opened on one category's URL shows only that category's cards, even
 * though the test server holds cards for two categories.
 */
package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.open;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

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
public class CategoryVideoListFragmentTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void aCategoryShowsItsOwnVideos() throws Exception {
        server.addCard("/list/category?id=music", AppServer.card(15, "Song", "s1", "http://v.example/s1"));
        server.addCard("/list/category?id=sports", AppServer.card(15, "Match", "m1", "http://v.example/m1"));
        CommonMixedListActivity activity = open("/list/category?id=music");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        // Waits for one laid-out child. The adapter count of 1 below then shows that the sports
        // card was not loaded as well.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
        // The title view of the first row must hold the music card's title.
        assertEquals("Song", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
