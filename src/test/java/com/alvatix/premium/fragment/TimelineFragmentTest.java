/*
 * Opens the self timeline in CommonMixedListActivity while the server returns only a recommend
 * card of type 2012 with two creator subcards. The test checks that the creator panel shows both
 * creators, that view a02 is visible and that the list holds no cards. It then gives the server a
 * video for the timeline and sends RxBus event 1011 for creator u1. After a pause and resume, the
 * list reloads to two cards and a02 is hidden.
 */
package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobiu.downloader.R;
import com.wandoujia.base.utils.RxBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {
    private static final String TIMELINE = "/list/self/timeline";
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void anEmptyTimelineRecommendsCreatorsAndAFollowBringsTheirVideos() throws Exception {
        JsonObject recommend = AppServer.card(2012, "Creators to follow", "r", null);
        JsonArray creators = new JsonArray();
        creators.add(AppServer.card(17, "Creator 1", "u1", null));
        creators.add(AppServer.card(17, "Creator 2", "u2", null));
        recommend.add("subcard", creators);
        server.addCard(TIMELINE, recommend);
        // The intent carries the timeline path under the portal host, which is how the activity
        // picks the page it hosts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMixedListActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.portal.example" + TIMELINE));
        ActivityController<CommonMixedListActivity> controller =
                Robolectric.buildActivity(CommonMixedListActivity.class, intent).setup();
        final CommonMixedListActivity activity = controller.get();
        final TimelineFragment page =
                (TimelineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.k9);
        final RecyclerView panel = (RecyclerView) activity.findViewById(R.id.ps);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The panel's adapter may still be null before it is bound, hence the null check.
                return panel.getAdapter() != null && panel.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a02).getVisibility());
        assertEquals(0, page.getListModel().getCardCount());

        // Gives the timeline path a video card for the reload that follows.
        server.seed("{\"" + TIMELINE + "\": [" + AppServer.card(15, "New video", "v1", null) + "]}");
        // Sends 1011 with the creator id u1 on RxBus, the event the fragment reacts to as the
        // follow.
        RxBus.getInstance().send(1011, "u1");
        // Idling delivers the event; the pause and resume then trigger the reload.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the reloaded list to reach two cards before checking the empty view.
                return page.getListModel().getCardCount() == 2;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.a02).getVisibility());
    }
}
