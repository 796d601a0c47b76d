/*
 * Puts a search box in the action bar over the hot-query page. A submitted query opens
 * MixedSearchActivity with the query, its source and the caller's search type, and closing the box
 * finishes the activity. The box text comes from the SearchKey extra or an RxBus event 1080. The
 * page is a web fragment when a hot-query URL is configured, else a HotQueryFragment on
 * /list/search/hot, and it is added only on a first create. The menu and the suggestions share
 * SearchHistoryManager, so clearing the history also refreshes the drop-down.
 */
package com.alvatix.premium.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.BaseSwipeBackActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fragment.moweb.HotQueryWebFragment;
import com.alvatix.premium.manager.SearchHistoryManager;
import com.mobiu.downloader.R;
import com.wandoujia.base.utils.RxBus;

import rx.functions.Action1;

/**
 * The search entry: a search box over the hot queries (the configured web page, or the server's
 * hot-query list). A search opens MixedSearchActivity; the menu clears the history.
 */
public class HotQueriesActivity extends BaseSwipeBackActivity {
    private ActionBarSearchView searchView;

    /**
     * A config flag that defaults to false; when true, the clear-history item is left out of the
     * menu.
     */
    public static boolean shouldHideHistory() {
        return Config.getContentBoolean("key.hide_search_history", false);
    }

    /**
     * A config flag that defaults to false; nothing in this class reads it.
     */
    public static boolean shouldHideMusicChart() {
        return Config.getContentBoolean("key.hide_music_chart", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_queries);
        // The subclass only swaps in the search_box layout.
        searchView = new ActionBarSearchView(this) {
            @Override
            protected int getLayoutId() {
                return R.layout.search_box;
            }
        };
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar the search view is never attached, but its listeners below
        // are still set.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(searchView);
        }
        searchView.setOnSearchListener(new ActionBarSearchView.SearchListener() {
            @Override
            public void onSearch(String query, SearchConst.SearchFrom from) {
                search(query, from);
            }
        });
        searchView.setOnCloseListener(new ActionBarSearchView.CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        String key = getIntent().getStringExtra("SearchKey");
        // Prefills the box; a missing or empty key leaves it blank.
        if (!TextUtils.isEmpty(key)) {
            searchView.getSearchTextView().setQueryText(key);
        }
        // A search screen opened from here sends its text back (event 1080) when the user taps
        // its bar to edit the query.
        addSubscription(RxBus.getInstance().filter(1080).compose(RxBus.OBSERVE_ON_MAIN_THREAD)
            .subscribe(new Action1<RxBus.Event>() {
                @Override
                public void call(RxBus.Event event) {
                    searchView.getSearchTextView().setQueryText((String) event.obj1);
                }
            }));
        // On recreation the fragment manager restores the page itself, so the page is added only
        // on a first create.
        if (savedInstanceState == null) {
            Fragment page;
            if (Config.isHotQueryWebUrlSet()) {
                page = new HotQueryWebFragment();
                page.setArguments(new Bundle());
            } else {
                // The caller's SEARCH_TYPE extra is passed on unchanged, and is null when absent.
                page = new HotQueryFragment().setSearchType(
                    getIntent().getStringExtra("phoenix.intent.extra.SEARCH_TYPE")).withUrl("/list/search/hot");
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.hot_queries_content, page).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history may have changed while the activity was away, so the adapter is rebuilt from
        // the store.
        searchView.getSearchTextView().resetSuggestions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even when no item is added.
        super.onCreateOptionsMenu(menu);
        if (!shouldHideHistory()) {
            menu.add(Menu.NONE, R.id.clear_search_history, Menu.NONE, R.string.clear_search_history);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_search_history) {
            SearchHistoryManager.getInstance().clearHistory();
            // Rebuilds the drop-down from the now empty history.
            searchView.getSearchTextView().resetSuggestions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void search(String query, SearchConst.SearchFrom from) {
        Intent intent = new Intent(this, MixedSearchActivity.class)
            .setAction(Intent.ACTION_SEARCH)
            .putExtra("phoenix.intent.extra.SEARCH_QUERY", query)
            .putExtra("phoenix.intent.extra.SEARCH_FROM", from == null ? null : from.name())
            .putExtra("search_type", getIntent().getStringExtra("phoenix.intent.extra.SEARCH_TYPE"))
            .putExtra("key_intent_from_hot_queries", true);
        NavigationManager.safeStartActivity(this, intent);
    }
}
