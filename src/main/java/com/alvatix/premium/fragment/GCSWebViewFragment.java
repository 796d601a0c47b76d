/*
 * Shows web search results in a web view. The search page address, query parameter name and
 * result-link prefix come from the content config preferences read in onAttach. onCreate takes the
 * query from the fragment arguments and any last URL from saved state. onActivityCreated then
 * loads the saved URL if there is one, or otherwise a search URL built from the query. The web
 * view's current URL is saved again in onSaveInstanceState, later queries reload the page through
 * handleIntentExtras, and onPageReady tells a SearchHost activity that search is ready.
 */
package com.alvatix.premium.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alvatix.premium.NavigationManager;

import app.download.Analytics;
import app.download.AnalyticsManager;
import app.download.Refreshable;
import app.download.Restorable;
import app.download.SearchHost;
import app.download.Searchable;

public class GCSWebViewFragment extends BaseWebViewFragment implements TabHostFragment.TabPage, Searchable, Refreshable, Restorable {
    private String baseUrl;
    private String lastUrl;
    private String queryName;
    private String resultUrlPrefix;
    private SearchHost searchHost;
    private String searchQuery;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each value falls back to its default when the key is missing, so the fragment works
        // before any config has been stored.
        SharedPreferences prefs = activity.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE);
        this.baseUrl = prefs.getString("/search/web/base_url", "https://www.webapp.example/cse-search.html");
        this.queryName = prefs.getString("/search/web/query_name", "gsc.q");
        this.resultUrlPrefix = prefs.getString("/search/web/result_url_prefix", "https://www.google.com/url?");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.searchQuery = getArguments().getString("phoenix.intent.extra.SEARCH_QUERY");
        }
        if (savedInstanceState != null) {
            this.lastUrl = savedInstanceState.getString("key.last_url");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved URL wins over the query, so after recreation the user returns to the page they
        // had navigated to instead of fresh results.
        if (!TextUtils.isEmpty(this.lastUrl)) {
            loadUrl(this.lastUrl);
        } else if (!TextUtils.isEmpty(this.searchQuery)) {
            loadUri(buildSearchUri(this.searchQuery));
        }
        // The host is looked up only here, so onPageReady does nothing until the activity has been
        // created, and it does nothing at all if the activity is not a SearchHost.
        if (getActivity() instanceof SearchHost) {
            this.searchHost = (SearchHost) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getWebView() != null) {
            outState.putString("key.last_url", getWebView().getUrl());
        }
    }

    // Links other than search result redirects are opened through NavigationManager.
    @Override
    protected boolean shouldOpenInApp(WebView view, String url) {
        if (url.startsWith(this.resultUrlPrefix)) {
            return super.shouldOpenInApp(view, url);
        }
        NavigationManager.openWebPage(getContext(), url, "search", false, null);
        return true;
    }

    @Override
    public void handleIntentExtras(Bundle args) {
        if (args != null) {
            String query = args.getString("phoenix.intent.extra.SEARCH_QUERY");
            if (query != null) {
                loadUrl(buildSearchUri(query).toString());
            }
        }
    }

    private Uri buildSearchUri(String query) {
        // appendQueryParameter encodes the value and keeps any parameters already on the base URL.
        // For example, queryName gsc.q with the query "a b" adds gsc.q=a%20b.
        return Uri.parse(this.baseUrl).buildUpon().appendQueryParameter(this.queryName, query).build();
    }

    /**
     * Builds the Bundle that onCreate reads. The key must match the one handleIntentExtras reads.
     */
    public static Bundle createArguments(String searchQuery) {
        Bundle args = new Bundle();
        args.putString("phoenix.intent.extra.SEARCH_QUERY", searchQuery);
        return args;
    }

    @Override
    public void refreshPage() {
        // Refreshing only reports the screen to both analytics services; the page itself is not
        // reloaded.
        Analytics.trackScreen("/search/web");
        AnalyticsManager.getInstance().reportScreen("/search/web", null);
    }

    @Override
    public void scrollToTop() {
        getWebView().scrollTo(0, 0);
    }

    @Override
    public void onPageReady() {
        if (this.searchHost != null) {
            this.searchHost.onSearchReady();
        }
    }
}
