/*
 * Exercises the hot-queries search screen: its history suggestions, the URL built for its
 * hot-query web page, the hot list shown when it is opened from home, and what the search action
 * of its text box starts. Settings are fed in through the pref.content_config preferences and the
 * SearchHistoryManager singleton. Outcomes are read from the adapter, the WebView's last loaded
 * URL and Robolectric's queue of started activities.
 */
package com.alvatix.premium.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;

import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.manager.SearchHistoryManager;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HotQueriesActivityTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void theHistoryIsOfferedNewestFirstOnceEachAndClearingEmptiesIt() {
        // The history manager is a singleton, so it is cleared before adding entries to keep
        // earlier state out of the counts.
        SearchHistoryManager.getInstance().clearHistory();
        SearchHistoryManager.getInstance().addHistory("cats");
        SearchHistoryManager.getInstance().addHistory("dogs");
        // Adding cats again does not make a third entry: the test expects two, with cats moved in
        // front of dogs.
        SearchHistoryManager.getInstance().addHistory("cats");
        HotQueriesActivity activity = Robolectric.buildActivity(HotQueriesActivity.class).setup().get();
        SearchSuggestionTextView box = (SearchSuggestionTextView) activity.findViewById(R.id.iv);
        assertEquals(2, box.getAdapter().getCount());
        assertEquals("cats", box.getAdapter().getItem(0));
        // Position 1 holds dogs, which is expected to be flagged as a history item.
        assertTrue(box.isHistoryItem(1));

        // Clearing through the menu must empty both the stored history and the adapter already
        // showing it.
        shadowOf(activity).clickMenuItem(R.id.clear_search_history);
        assertEquals(Arrays.asList(), SearchHistoryManager.getInstance().getHistory());
        assertEquals(0, box.getAdapter().getCount());
    }

    @Test
    public void theHotQueryPageGetsItsFlagsInItsUrl() {
        // The configured URL already has a query, so the flags are expected to be appended with &;
        // hide_music_chart set to true becomes showMusicChart=false.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref.content_config", 0).edit()
            .putString("key.hot_query_web_url", "http://www.hot.example/hot.html?lang=en")
            .putBoolean("key.hide_music_chart", true).commit();
        HotQueriesActivity activity = Robolectric.buildActivity(HotQueriesActivity.class).setup().get();
        // Idling lets the load posted during setup reach the WebView before its URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ServerRule.findWebView(activity.findViewById(R.id.hot_queries_content));
        assertEquals("http://www.hot.example/hot.html?lang=en&showHistory=true&showSpeedDial=true&showMusicChart=false",
            shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void searchFromTheHomeListsTheServersHotQueries() throws Exception {
        server.addCard("/list/search/hot", AppServer.card(15, "Top song", "http://v.example/1", null));
        server.addCard("/list/search/hot", AppServer.card(15, "Top clip", "http://v.example/2", null));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YoutubeVideoWebViewActivity home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
            new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen's search action only queues an activity start; the hot-queries screen is
        // then built from that queued intent.
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.menu_search, 0);
        HotQueriesActivity activity = Robolectric.buildActivity(HotQueriesActivity.class,
            shadowOf(app).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        // Both queued cards are expected in the list once the background request returns, so the
        // count is polled.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void typingAQueryOpensTheSearchAndAnEmptyOneSearchesOnlyTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        HotQueriesActivity activity = Robolectric.buildActivity(HotQueriesActivity.class).setup().get();
        SearchSuggestionTextView box = (SearchSuggestionTextView) activity.findViewById(R.id.iv);
        // With an empty box and no default query configured, the search action starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // With a default query configured, an empty box searches it.
        app.getSharedPreferences("pref.content_config", 0).edit().putString("key.default_search_query", "top videos").commit();
        // The default is set after the activity was built, so the box reads it when the action
        // fires, not when it is created.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("top videos", shadowOf(app).getNextStartedActivity().getStringExtra("phoenix.intent.extra.SEARCH_QUERY"));

        // Typed text takes precedence over the default and is sent to MixedSearchActivity as the
        // SEARCH_QUERY extra.
        box.setText("funny cats");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(MixedSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("funny cats", search.getStringExtra("phoenix.intent.extra.SEARCH_QUERY"));
    }
}
