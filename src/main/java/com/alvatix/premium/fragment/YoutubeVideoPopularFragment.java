package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.premium.selfupgrade.LocalFeedManager;
import com.alvatix.premium.views.ContentCardView;
import com.wandoujia.mvc.BaseController;
import com.wandoujia.mvc.BaseView;

import app.download.Analytics;
import app.download.AnalyticsManager;
import app.download.ContentCardController;
import app.download.DataAdapter;
import app.download.DataLoader;
import app.download.FeedItem;
import app.download.MvcDataAdapter;
import app.download.PageRequestBuilder;
import app.download.PageResponseParser;
import app.download.PagedDataLoader;
import app.download.Searchable;

/**
 * Popular video list. The first page and every later page each hold 10 items.
 */
public class YoutubeVideoPopularFragment extends NetworkListAsyncloadFragment<FeedItem> implements Searchable {
    ContentCardView contentCard;
    boolean firstPageLoaded = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected DataLoader<FeedItem> createDataLoader() {
        return new PagedDataLoader<>(new PageRequestBuilder(), new PageResponseParser());
    }

    @Override
    protected DataAdapter<FeedItem> createAdapter() {
        return new MvcDataAdapter<FeedItem>() {
            @Override
            protected BaseView newView(int i, FeedItem item, ViewGroup viewGroup) {
                // Overwritten on every inflation, so contentCard refers only to the most recently
                // inflated card.
                YoutubeVideoPopularFragment.this.contentCard = ContentCardView.inflate(viewGroup);
                return YoutubeVideoPopularFragment.this.contentCard;
            }

            @Override
            protected boolean isViewReusable() {
                return true;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // This class only ever sets the flag to true, the first time position 0 is bound.
                if (i == 0 && !YoutubeVideoPopularFragment.this.firstPageLoaded) {
                    YoutubeVideoPopularFragment.this.firstPageLoaded = true;
                }
                return super.getView(i, view, viewGroup);
            }

            @Override
            protected BaseController newController(int i, FeedItem item) {
                return new ContentCardController();
            }
        };
    }

    @Override
    protected void onViewInflated(View view, Bundle bundle) {
        super.onViewInflated(view, bundle);
        LocalFeedManager.Listener local = new LocalFeedManager.Listener() {
        };
        LocalFeedManager.getInstance().addListener(local);
    }

    @Override
    public void reportScreenView() {
        // The same "/list/popular" path is reported to both analytics services, so the two stay in
        // step.
        Analytics.trackScreen("/list/popular");
        AnalyticsManager.getInstance().reportScreen("/list/popular", null);
    }

    @Override
    protected void onReload() {
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        return true;
    }

    @Override
    protected int getFirstPageSize() {
        return 10;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }
}
