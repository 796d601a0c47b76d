package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.open;
import static com.alvatix.server.ServerRule.page;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.ListModel;

@RunWith(RobolectricTestRunner.class)
public class StaggeredDiscoveryFragmentTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    private void addVideo(String title, String videoUrl) {
        server.addCard("/list/feedStream", AppServer.card(15, title, title,
                "http://www.portal.example/watch?url=" + Uri.encode(videoUrl)));
    }

    @Test
    public void showsTheFeedInTwoColumnsAndDropsARepeatedVideoOfALaterPage() throws Exception {
        for (int i = 0; i < 10; i++) {
            addVideo("Video " + i, "http://v.example/" + i);
        }
        addVideo("Video 10", "http://v.example/10");
        addVideo("Video 10 again", "http://v.example/10");
        StaggeredDiscoveryFragment page = (StaggeredDiscoveryFragment) page(open("/list/feedStream?style=staggered"));
        RecyclerView list = page.getRecyclerView();
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // The first page doesn't fill the two columns, so the next one is asked for at once.
        ListModel cards = page.getListModel();
        waitFor(() -> cards.getCards() != null && !cards.hasMore());
        assertFalse(cards.hasMore());
        assertEquals(11, cards.getCards().size());
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Video 0", ((TextView) first.itemView.findViewById(android.R.id.text1)).getText().toString());
    }
}
