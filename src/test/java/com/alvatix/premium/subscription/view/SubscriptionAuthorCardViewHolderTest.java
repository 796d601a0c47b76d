/*
 * Runs a mixed list of recommended creators against a ServerRule backend. The list holds one
 * single creator card and one row card whose subcards are two more creators. The test waits for
 * both cards to be laid out and checks that the row's inner list holds two creators. It then taps
 * subscribe on the single card and waits for its label to read Subscribed. Finally it checks that
 * the server holds exactly one card under /list/self/following.
 */
package com.alvatix.premium.subscription.view;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionAuthorCardViewHolderTest {
    /**
     * The server seeded through addCard is what the activity reads its list from; cards reads a
     * list back from it.
     */
    @Rule
    public final ServerRule server = ServerRule.start();

    /**
     * Builds a type 17 card titled "Creator id". It adds two annotations: 20028 carrying the id,
     * and 20027 with value 0.
     */
    private static JsonObject creator(String id) {
        JsonObject card = AppServer.card(17, "Creator " + id, id, null);
        card.getAsJsonArray("annotation").add(AppServer.annotation(20028, id, null));
        card.getAsJsonArray("annotation").add(AppServer.annotation(20027, null, 0));
        return card;
    }

    @Test
    public void subscribeFollowsTheCreatorOnTheServerAndARowShowsItsCreators() throws Exception {
        server.addCard("/list/creator/recommend/silent", creator("u1"));
        JsonObject row = AppServer.card(18, "Creators", "row", null);
        JsonArray subcards = new JsonArray();
        subcards.add(creator("u2"));
        subcards.add(creator("u3"));
        row.add("subcard", subcards);
        // Both cards go under the same list path in order, so the single creator lands at position
        // 0 and the row at position 1.
        server.addCard("/list/creator/recommend/silent", row);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMixedListActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://www.portal.example/list/creator/recommend/silent"));
        CommonMixedListActivity activity = Robolectric.buildActivity(CommonMixedListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        // Waits on laid-out children rather than the adapter count, because the lookups below need
        // real child views.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // The row at child 1 holds its own RecyclerView, whose adapter should count the two
        // subcards.
        RecyclerView authors = (RecyclerView) list.getChildAt(1).findViewById(R.id.sr);
        assertEquals(2, authors.getAdapter().getItemCount());

        final TextView subscribe = (TextView) list.getChildAt(0).findViewById(R.id.sm);
        assertEquals("Subscribe", subscribe.getText().toString());
        subscribe.performClick();

        // The label view is looked up again on each poll rather than reusing subscribe, so a
        // rebound card is still read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Subscribed".equals(((TextView) list.getChildAt(0).findViewById(R.id.sm)).getText().toString());
            }
        });
        // Exactly one followed card on the server shows the click sent one follow.
        assertEquals(1, server.cards("/list/self/following").size());
    }
}
