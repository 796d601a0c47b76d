package com.alvatix.premium.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.server.AppServer;
import com.mobiu.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CategoryVideoListFragmentTest {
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

    @Test
    public void aCategoryShowsItsOwnVideos() throws Exception {
        server.addCard("/list/category?id=music", AppServer.card(15, "Song", "s1", "http://v.example/s1"));
        server.addCard("/list/category?id=sports", AppServer.card(15, "Match", "m1", "http://v.example/m1"));
        CommonMixedListActivity activity = YoutubeVideoPopularFragmentTest.open("/list/category?id=music");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        YoutubeVideoPopularFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
