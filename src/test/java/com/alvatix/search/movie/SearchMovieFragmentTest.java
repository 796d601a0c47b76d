/*
 * Builds MixedSearchActivity from a movie search intent for "alien" against ServerRule's local
 * server, which holds 25 matching cards. It checks that SearchMovieFragment fills the R.id.ty slot
 * and that the first page puts 20 rows in the list. It then scrolls to the last row and waits
 * until the other 5 rows arrive.
 */
package com.alvatix.search.movie;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvatix.premium.search.MixedSearchActivity;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** A movie search shows the server's movies for the keyword and loads more on scroll. */
@RunWith(RobolectricTestRunner.class)
public class SearchMovieFragmentTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void aMovieSearchShowsTheServersMoviesAndLoadsMoreOnScroll() throws Exception {
        for (int i = 0; i < 25; i++) {
            // The list key is the path plus "?id=" and the id query, which is how the server files
            // search lists. With 25 cards, the 20-row first page that the wait below expects
            // leaves 5 cards for the page loaded on scroll.
            server.addCard("/list/search/movie?id=alien", AppServer.card(15, "Alien " + i, "m" + i, null));
        }
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), MixedSearchActivity.class)
                .putExtra("phoenix.intent.extra.SEARCH_QUERY", "alien").putExtra("search_type", "movie");
        MixedSearchActivity activity = Robolectric.buildActivity(MixedSearchActivity.class, search).setup().get();
        // Runs work that was posted during setup, such as fragment transactions, so the fragment
        // lookup below finds the search fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ty) instanceof SearchMovieFragment);
        final RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // The rows come from a network fetch, so the test polls the adapter count while waitFor
        // keeps idling the main looper.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 20;
            }
        });
        // Gives the list a 600×4000 box so its rows are laid out and getChildAt(0) finds the first
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 600, 4000);
        assertEquals("Alien 0", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        list.scrollToPosition(19);
        // The small scrollBy after jumping to row 19 makes a real scroll movement, so the list's
        // scroll handling sees its last row and asks for more.
        list.scrollBy(0, 10);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 25;
            }
        });
    }
}
