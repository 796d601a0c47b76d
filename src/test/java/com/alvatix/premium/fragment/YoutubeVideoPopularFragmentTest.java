package com.alvatix.premium.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoPopularFragmentTest {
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

    static CommonMixedListActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMixedListActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.portal.example" + path));
        return Robolectric.buildActivity(CommonMixedListActivity.class, intent).setup().get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void popularShowsTheServersVideosTenAPageAndLoadsMoreOnScroll() throws Exception {
        for (int i = 0; i < 15; i++) {
            server.addCard("/list/popular", AppServer.card(15, "Video " + i, "k" + i, "http://v.example/" + i));
        }
        server.addCard("/list/popular", AppServer.card(15, "No action", "none", null));
        CommonMixedListActivity activity = open("/list/popular");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.k9) instanceof YoutubeVideoPopularFragment);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        });
        assertEquals("Video 0", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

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
