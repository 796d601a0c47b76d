package com.alvatix.premium.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.server.AppServer;
import com.mobiu.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.ListModel;

@RunWith(RobolectricTestRunner.class)
public class StaggeredDiscoveryFragmentTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0);
        Config.setCustomApiUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMixedListActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://www.portal.example/list/feedStream?style=staggered"));
        CommonMixedListActivity activity = Robolectric.buildActivity(CommonMixedListActivity.class, intent).setup().get();
        StaggeredDiscoveryFragment page =
                (StaggeredDiscoveryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.k9);
        RecyclerView list = page.getRecyclerView();
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // The first page doesn't fill the two columns, so the next one is asked for at once.
        ListModel cards = page.getListModel();
        for (int i = 0; i < 300 && (cards.getCards() == null || cards.hasMore()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(cards.hasMore());
        assertEquals(11, cards.getCards().size());
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Video 0", ((TextView) first.itemView.findViewById(android.R.id.text1)).getText().toString());
    }
}
