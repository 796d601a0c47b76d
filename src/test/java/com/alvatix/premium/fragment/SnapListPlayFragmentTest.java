/*
 * Serves a snaplist, one header card of type 1021 followed by three video cards of type 1159. A
 * PlaylistDataProvider is registered that names v1 as playing in list s1, and SnapListPlayFragment
 * is hosted on the list URL. The test checks that the strip fills with all four items and that the
 * floating window service is started with v2, the video after the playing one. It also checks the
 * strip's selection and that the detail view shows the list title and opens the list page when
 * clicked.
 */
package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvatix.exoplayer.impl.VideoPlayInfo;
import com.alvatix.premium.playback.window.WindowPlaybackService;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;

import app.download.Injector;
import app.download.PlaylistDataProvider;

@RunWith(RobolectricTestRunner.class)
public class SnapListPlayFragmentTest {
    private static final String LIST = "/list/special/detail?id=s1";
    @Rule
    public final ServerRule server = ServerRule.start();

    private String video(String key) {
        // The url parameter of the portal watch link points at an mp4 on the test server; the
        // played videoUrl is expected to be that inner URL.
        return "http://www.portal.example/watch?url=" + server.url() + key + ".mp4";
    }

    @Test
    public void theStripShowsTheSnaplistAndPlaysTheVideoAfterThePlayingOne() throws Exception {
        server.addCard(LIST, AppServer.card(1021, "Trip; part 1", "s1", null));
        for (String key : new String[] {"v1", "v2", "v3"}) {
            server.addCard(LIST, AppServer.card(1159, "Video " + key, key, video(key)));
        }
        Application app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed so that playback can start in the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        Injector.getComponent(app).register(PlaylistDataProvider.class, new PlaylistDataProvider(app, "s1", "v1"));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Drops services started during activity setup, so that getNextStartedService below
        // returns the one the fragment starts.
        shadowOf(app).clearStartedServices();
        final SnapListPlayFragment page = new SnapListPlayFragment();
        page.withUrl(LIST);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final RecyclerView strip = page.getRecyclerView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip.getAdapter().getItemCount() == 4;
            }
        });
        // An explicit measure and layout creates the view holders that
        // findViewHolderForAdapterPosition needs.
        strip.measure(0, 0);
        strip.layout(0, 0, 1080, 400);

        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(WindowPlaybackService.class.getName(), play.getComponent().getClassName());
        VideoPlayInfo info = play.getParcelableExtra("video_play_info");
        assertEquals(server.url() + "v2.mp4", info.detailInfo.videoUrl);
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(strip.findViewHolderForAdapterPosition(2).itemView.isSelected());

        View detail = activity.findViewById(R.id.a1u);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Trip; part 1", ((TextView) detail.findViewById(android.R.id.text1)).getText().toString());
        detail.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The list opens as a lists.example URL that keeps the card request's path and query.
        assertEquals("http://lists.example/list/special/detail?id=s1", open.getDataString());
        assertEquals("Trip; part 1", open.getStringExtra("title"));
    }
}
