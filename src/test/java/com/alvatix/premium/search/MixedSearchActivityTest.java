/*
 * Checks the combined search screen: the results page it loads into its fragment's WebView for a
 * query, how it reacts to later intents, what it adds to the search history, and the timing line
 * it logs. resultsPage idles the main looper before reading the fragment, so each lookup sees
 * loads that were posted.
 */
package com.alvatix.premium.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alvatix.premium.fragment.GCSWebViewFragment;
import com.alvatix.premium.manager.SearchHistoryManager;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MixedSearchActivityTest {

    /**
     * Idles first so pending fragment transactions and posted loads are applied, then returns the
     * WebView of the GCSWebViewFragment held in R.id.ty.
     */
    private static WebView resultsPage(MixedSearchActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        GCSWebViewFragment page = (GCSWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ty);
        return page.getWebView();
    }

    @Test
    public void aQueryLoadsItsResultsPageAndLandsInTheHistory() {
        Application app = RuntimeEnvironment.getApplication();
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, MixedSearchActivity.class)
            .putExtra("phoenix.intent.extra.SEARCH_QUERY", "cat videos");
        ActivityController<MixedSearchActivity> controller = Robolectric.buildActivity(MixedSearchActivity.class, search).setup();
        WebView results = resultsPage(controller.get());
        // The query goes into the gsc.q parameter with its space percent-encoded as %20.
        assertEquals("https://www.webapp.example/cse-search.html?gsc.q=cat%20videos", shadowOf(results).getLastLoadedUrl());

        // A link of the results opens in the browser.
        assertTrue(shadowOf(results).getWebViewClient().shouldOverrideUrlLoading(results, "https://video.example/watch?v=1"));
        // shouldOverrideUrlLoading returned true, so the link is handled by starting an activity
        // rather than by loading it in the results page.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);

        // A VIEW ?q= link searches again in the same screen; an empty query does not search.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://app/search?q=dogs")));
        // The empty query comes after dogs, so a last loaded URL that still names dogs shows that
        // the empty query loaded nothing.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("phoenix.intent.extra.SEARCH_QUERY", ""));
        assertEquals("https://www.webapp.example/cse-search.html?gsc.q=dogs",
            shadowOf(resultsPage(controller.get())).getLastLoadedUrl());
        // History is listed newest first, and the empty query added no entry.
        assertEquals(Arrays.asList("dogs", "cat videos"), SearchHistoryManager.getInstance().getHistory());
    }

    @Test
    public void aSearchIsTimedUntilItsResultsAreReady() {
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), MixedSearchActivity.class)
            .putExtra("phoenix.intent.extra.SEARCH_QUERY", "birds");
        WebView results = resultsPage(Robolectric.buildActivity(MixedSearchActivity.class, search).setup().get());
        // Firing page-finished by hand ends the timing, since the Robolectric WebView never
        // finishes a load by itself.
        shadowOf(results).getWebViewClient().onPageFinished(results, shadowOf(results).getLastLoadedUrl());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // A single log line must carry all three markers, and the |= keeps any earlier match.
            reported |= item.msg.contains("TimeStatistics") && item.msg.contains("action=search") && item.msg.contains("total=");
        }
        assertTrue(reported);
    }
}
