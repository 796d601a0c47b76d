/*
 * Robolectric tests for the mixed-list activity against a local app server supplied by ServerRule.
 * Each test seeds cards under a list path, opens the activity for that path with open(), and polls
 * the RecyclerView until its item count matches. The tests cover clearing history, leaving
 * selection mode with Back, paged feed loading, mapping URLs to fragments, replacing an earlier
 * copy of the same list, and following all recommended creators. Where an action writes back, they
 * check the server's stored cards.
 */
package com.alvatix.premium.activity;

import static com.alvatix.server.ServerRule.open;
import static com.alvatix.server.ServerRule.page;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alvatix.mixed_list.fragment.ChannelsFragment;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.fragment.DiscoveryFragment;
import com.alvatix.premium.fragment.RecommendedCreatorsFragment;
import com.alvatix.premium.fragment.UserLovedFragment;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.google.gson.JsonObject;
import com.wandoujia.em.common.proto.Card;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommonMixedListActivityTest {
    /**
     * JUnit creates a new test instance per test, so ServerRule.start() runs once for each test.
     */
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void historyShowsTheServersCardsAndClearAllEmptiesIt() throws Exception {
        server.addCard("/list/self/history", AppServer.card(15, "First", "http://v.example/1", null));
        server.addCard("/list/self/history", AppServer.card(15, "Second", "http://v.example/2", null));
        final CommonMixedListActivity activity = open("/list/self/history");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });

        // A card's share opens the link share sheet.
        ((NetworkMixedListFragment) page(activity)).handleCardIntent(activity, new Card(),
                new Intent("alvatix.intent.action.SHARE").setData(Uri.parse("http://v.example/1")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlvatixDialog);

        // Rebuilding the options menu and idling makes item an exist before it is passed straight
        // to the page fragment's onOptionsItemSelected.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        page(activity).onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.an));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Clearing happens asynchronously. The test waits for the list to empty, then checks that
        // the server's history list is empty too.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 0;
            }
        });
        assertTrue(server.cards("/list/self/history").isEmpty());
        // a02 is expected to become visible once the list has no cards.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a02).getVisibility());
    }

    @Test
    public void backEndsTheSelectionOfALongPressedHistoryCard() throws Exception {
        server.addCard("/list/self/history", AppServer.card(15, "First", "http://v.example/1", null));
        CommonMixedListActivity activity = open("/list/self/history");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // Idling lets the rows lay out, so getChildAt(0) returns the bound card view.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // A long press starts selection, which marks the row activated.
        row.performLongClick();
        assertTrue(row.isActivated());

        // Back is sent as a down/up pair through the window callback, like a real key press. The
        // assertions expect it to end the selection without finishing the activity.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again because rebinding after selection ends may supply a different
        // child view.
        assertFalse(list.getChildAt(0).isActivated());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFeedShowsTheServersCardsAndLoadsMoreOnScroll() throws Exception {
        // 25 cards are seeded, yet the first load settles at 21 items, so the list arrives in
        // pages and the rest must be fetched by scrolling.
        for (int i = 0; i < 25; i++) {
            server.addCard("/list/feedStream", AppServer.card(15, "Video " + i, "k" + i, null));
        }
        CommonMixedListActivity activity = open("/list/feedStream");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 21;
            }
        });

        // Jumps near the end, then a small scrollBy produces a real scroll event, which is what
        // triggers loading the remaining cards.
        list.scrollToPosition(20);
        list.scrollBy(0, 10);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 25;
            }
        });
    }

    @Test
    public void thePageUrlPicksTheFragment() {
        // Each path prefix maps to its own fragment type.
        assertTrue(page(open("/list/self/loved/videos")) instanceof UserLovedFragment);
        assertTrue(page(open("/list/feedStream")) instanceof DiscoveryFragment);
        assertTrue(page(open("/list/creator/recommend/silent")) instanceof RecommendedCreatorsFragment);
        assertTrue(page(open("/list/creator/u1/snaplists")) instanceof ChannelsFragment);
    }

    @Test
    public void openingTheSameListWithAnotherQueryClosesTheFirstCopy() {
        // Both paths are the same and differ only in the query. After the looper runs, the first
        // activity is finishing and the second is not.
        CommonMixedListActivity first = open("/list/feedStream?tab=1");
        CommonMixedListActivity second = open("/list/feedStream?tab=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void followAllFollowsEveryCreatorOnTheServer() throws Exception {
        // Each creator card carries two annotations: code 20028 with the creator id, and code
        // 20027 with the value 0.
        for (String id : new String[] {"u1", "u2"}) {
            JsonObject card = AppServer.card(17, "Creator " + id, id, null);
            card.getAsJsonArray("annotation").add(AppServer.annotation(20028, id, null));
            card.getAsJsonArray("annotation").add(AppServer.annotation(20027, null, 0));
            server.addCard("/list/creator/recommend/silent", card);
        }
        final CommonMixedListActivity activity = open("/list/creator/recommend/silent");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });

        // a1r is the follow-all button. Success means the server's following list gains both
        // creators and the button becomes GONE.
        activity.findViewById(R.id.a1r).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.cards("/list/self/following").size() == 2;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.a1r).getVisibility());
    }
}
