/*
 * The search results screen. handleIntent, called from onCreate and from onNewIntent, reads a
 * query from either a VIEW intent's "q" URI parameter or a SEARCH intent's extra. performSearch
 * then records history, updates the title and bar text, and swaps a movie or web results fragment
 * into R.id.ty. It also reports a "Search" event and starts a duration timer that onSearchReady
 * stops. Tapping the bar's text returns to HotQueriesActivity or posts the text on RxBus,
 * depending on how the activity was entered. Card intents go to the injected CardNavigator. A
 * search-filter tooltip may appear one second after start.
 */
package com.alvatix.premium.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.mobiu.downloader.R;
import com.phoenix.menu.MyThingsMenuView;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.BaseSwipeBackActivity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.fragment.GCSWebViewFragment;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.manager.SearchHistoryManager;
import com.alvatix.premium.track.DurationTracker;
import com.alvatix.premium.utils.tooltip.SnapTooltip;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;

import java.util.concurrent.TimeUnit;

import app.download.AnalyticsManager;
import common.BackPressHandler;
import common.CardHost;
import common.CardNavigator;
import app.download.FileNames;
import javax.inject.Inject;
import app.download.Injector;
import app.download.ReportProperty;
import common.ResourceStrings;
import common.SearchBarController;
import app.download.SearchHost;
import common.SearchIntentHelper;
import app.download.TooltipState;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MixedSearchActivity extends BaseSwipeBackActivity
    implements CardHost, SearchHost
{
    public static interface ActivityInjector
    {

        public abstract void inject(MixedSearchActivity mixedsearchactivity);
    }


    /**
     * Injected in onCreate before the layout is set; onCardIntent delegates to it.
     */
    @Inject
    public CardNavigator cardHandler;
    private boolean fromHotQueries;
    private Menu menu;
    /**
     * Run from onOptionsItemSelected for the R.id.ar item when set.
     */
    private android.view.MenuItem.OnMenuItemClickListener menuItemClickListener;
    /**
     * The entry point label, used as "from" in analytics and passed to openWebPage. An intent with
     * any other action leaves the previous value.
     */
    private String position;
    /**
     * Key of the latest search; onSearchReady uses it to stop the TOTAL timer.
     */
    private DurationTracker.EventKey searchKey;
    private SearchBarController searchView;
    private MenuItem searchMenuItem;

    public MixedSearchActivity()
    {
    }

    private String getDefaultTitle()
    {
        return ResourceStrings.getString(com.wandoujia.rpc.R.string.p4_search_default_title, this);
    }

    private void handleIntent(Intent intent)
    {
        // Read before the action check, so any intent resets it, even one whose action is ignored.
        fromHotQueries = intent.getBooleanExtra("key_intent_from_hot_queries", false);
        String action = intent.getAction();
        if(Intent.ACTION_VIEW.equals(action))
        {
            position = intent.getStringExtra("pos");
            String searchType = intent.getStringExtra("phoenix.intent.extra.SEARCH_TYPE");
            // Both intent paths pass false for openUrlDirectly, so a query that looks like a URL
            // is still searched.
            performSearch(intent.getData(), null, false, searchType);
            return;
        }
        if(Intent.ACTION_SEARCH.equals(action))
        {
            position = intent.getStringExtra("phoenix.intent.extra.SEARCH_FROM");
            String query = intent.getStringExtra("phoenix.intent.extra.SEARCH_QUERY");
            String searchType = intent.getStringExtra("search_type");
            performSearch(null, query, false, searchType);
            return;
        } else
        {
            return;
        }
    }

    private void initSearchView()
    {
        searchView = new SearchBarController(this);
        searchView.getActionBarView().getSearchTextView().setHint(com.wandoujia.rpc.R.string.hint_address);
        // A tap on the bar's text leaves the results instead of editing in place; see
        // SearchTextClickListener.
        searchView.getActionBarView().getSearchTextView().setOnClickListener(new SearchTextClickListener());
    }

    private boolean isFromHotQueries()
    {
        // True only when the activity was entered from hot queries and the new search style is
        // enabled.
        return fromHotQueries && PhoenixApplication.getInstance().isNewSearchStyle();
    }

    private void openHotQueries()
    {
        Context context = searchView.getActionBarView().getSearchTextView().getContext();
        Intent intent = new Intent();
        // The current bar text goes along as "SearchKey". CLEAR_TOP closes any activities above an
        // existing HotQueriesActivity in the task.
        intent.putExtra("SearchKey", searchView.getActionBarView().getSearchTextView().getText().toString());
        intent.setClass(context, HotQueriesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavigationManager.safeStartActivity(context, intent);
    }

    /**
     * A URI query replaces the query argument. An empty query does nothing, not even a history entry.
     */
    private void performSearch(Uri uri, String query, boolean openUrlDirectly, String searchType)
    {
        // For example, a URI ending in "?q=cats" searches "cats". A URI without "q" gives null,
        // and the method returns.
        if(uri != null)
            query = uri.getQueryParameter("q");
        if(TextUtils.isEmpty(query))
            return;
        // With openUrlDirectly set, a query that resolves to a URL is opened directly instead of searched,
        // and the resolved URL is what goes into history.
        if(openUrlDirectly)
        {
            String resolvedUrl = FileNames.resolveQuery(query);
            if(!TextUtils.isEmpty(resolvedUrl))
            {
                SearchHistoryManager.getInstance().addHistory(resolvedUrl);
                NavigationManager.openWebPage(this, resolvedUrl, query, false, position);
                return;
            }
        }
        SearchHistoryManager.getInstance().addHistory(query);
        setTitle(query);
        // Does nothing if the bar is missing; onCreate builds the bar before it handles the first
        // intent.
        setSearchText(query);
        FragmentManager fragmentmanager = getSupportFragmentManager();
        // A movie search shows the server's movie results; any other type the web results.
        Fragment fragment = SearchConst.SearchType.MOVIE.getTypeKey().equals(searchType)
                ? new com.alvatix.search.movie.SearchMovieFragment() : new GCSWebViewFragment();
        fragment.setArguments(GCSWebViewFragment.createArguments(query));
        // commitAllowingStateLoss lets a search that arrives after state is saved, such as through
        // onNewIntent, still replace the fragment.
        fragmentmanager.beginTransaction().replace(R.id.ty, fragment).commitAllowingStateLoss();
        ReportProperty property = new ReportPropertyBuilder();
        property.setEventName("Search").setProperty("query", query).setProperty("from", position);
        AnalyticsManager.getInstance().report(property);
        // Timed until the results page reports that it is ready.
        searchKey = DurationTracker.EventKey.of(query, DurationTracker.Action.SEARCH);
        DurationTracker.getInstance().tick(searchKey, DurationTracker.Phase.TOTAL);
    }

    private void setSearchText(String text)
    {
        if(searchView != null)
            searchView.getActionBarView().getSearchTextView().setText(text);
    }

    public boolean onCardIntent(Context context, Card card, Intent intent)
    {
        return cardHandler.navigate(context, card, intent);
    }

    /**
     * Does nothing before the first search.
     */
    public void onSearchReady()
    {
        if(searchKey != null)
            DurationTracker.getInstance().finish(searchKey, null, DurationTracker.Phase.TOTAL);
    }

    // The app has no ad service, so a result list's ad request is only logged.
    public void requestAd()
    {
        ProductionEnv.debugLog("MixedSearchActivity", "ad requested");
    }

    public void disableSearchMenu()
    {
        if(searchMenuItem != null)
        {
            searchMenuItem.setEnabled(false);
            searchMenuItem.setVisible(false);
        }
    }

    /**
     * Returns an anchor only while the search menu item exists, so the tooltip in onStart is
     * skipped otherwise.
     */
    public View getSearchFilterAnchor()
    {
        if(searchMenuItem != null)
            return findViewById(R.id.ar);
        else
            return null;
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The new search style turns off window animations for this activity.
        if(PhoenixApplication.getInstance().isNewSearchStyle())
            getWindow().setWindowAnimations(0);
        Injector.getComponent(this).inject(this);
        setContentView(R.layout.ge);
        setTitle(getDefaultTitle());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initSearchView();
        // Runs after initSearchView so performSearch can write the query into the bar.
        handleIntent(getIntent());
        initSwipeBack();
    }

    public boolean onCreateOptionsMenu(Menu menu1)
    {
        super.onCreateOptionsMenu(menu1);
        menu = menu1;
        MyThingsMenuView.addToMenu(this, menu1, false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        // Home finishes the activity instead of navigating up.
        if(i == android.R.id.home)
        {
            finish();
            return true;
        }
        // The listener runs first, and then the superclass still handles the item and its result
        // is returned.
        if(R.id.ar == i && menuItemClickListener != null)
            menuItemClickListener.onMenuItemClick(menuitem);
        return super.onOptionsItemSelected(menuitem);
    }

    public void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ty);
        // The results fragment gets the first chance to consume Back.
        if((fragment instanceof BackPressHandler) && ((BackPressHandler)fragment).handleBackPressed())
            return;
        super.onBackPressed();
    }

    /**
     * setIntent is not called, so getIntent() still returns the first intent, which is the one
     * SearchTextClickListener passes to onLeaveSearch. fromHotQueries and position do come from
     * the new intent.
     */
    protected void onNewIntent(Intent intent)
    {
        handleIntent(intent);
    }

    protected void onStart()
    {
        super.onStart();
        // Emits once after a one-second delay on the main thread, and the tooltip appears only if
        // the anchor exists by then. The subscription is kept on the SnapTooltip.SEARCH_FILTER
        // constant.
        if(TooltipState.canShow(SnapTooltip.SEARCH_FILTER.id))
            SnapTooltip.SEARCH_FILTER.subscription = Observable.just(Boolean.valueOf(true)).delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {

                public void call(Object obj)
                {
                    onDelayElapsed((Boolean)obj);
                }

                public void onDelayElapsed(Boolean boolean1)
                {
                    if(getSearchFilterAnchor() != null)
                        SnapTooltip.SEARCH_FILTER.show(MixedSearchActivity.this, getSearchFilterAnchor());
                }
            });
    }

    protected void onStop()
    {
        super.onStop();
        SnapTooltip.SEARCH_FILTER.hide();
    }

    /**
     * Handles three cases. Entered from hot queries with the new style: report leaving the search,
     * reopen hot queries with the text, and finish. Entered from hot queries with the old style:
     * send the text as event 1080 on RxBus and finish. Otherwise: open hot queries and keep this
     * screen.
     */
    private class SearchTextClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            if(isFromHotQueries())
            {
                SearchIntentHelper.onLeaveSearch(getIntent());
                openHotQueries();
                finish();
                return;
            }
            if(fromHotQueries)
            {
                RxBus.getInstance().send(new RxBus.Event(1080, searchView.getActionBarView().getSearchTextView().getText().toString()));
                finish();
                return;
            } else
            {
                openHotQueries();
                return;
            }
        }
    }

}
