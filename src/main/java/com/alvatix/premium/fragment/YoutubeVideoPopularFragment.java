/*
 * Shows a paged list of popular videos. Pages come from a PagedListLoader that combines
 * PageRequestBuilder and VideoListParser, and each card is a ContentCardView driven by a new
 * ContentCardController. Loading starts on create, both the first page and later pages hold 10
 * items, and screen views are reported under "/list/popular" to both Analytics and
 * AnalyticsManager.
 */
package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.premium.selfupgrade.LocalFeedManager;
import com.alvatix.premium.views.ContentCardView;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.mvc.BaseController;
import com.wandoujia.mvc.BaseView;

import app.download.Analytics;
import app.download.AnalyticsManager;
import app.download.ContentCardController;
import app.download.ListDataAdapter;
import app.download.ListDataLoader;
import app.download.MvcListAdapter;
import app.download.PageRequestBuilder;
import app.download.PagedListLoader;
import app.download.Searchable;
import app.download.VideoListParser;

public class YoutubeVideoPopularFragment extends NetworkListAsyncloadFragment<Card> implements Searchable {
    /**
     * Holds only the most recently inflated card view, because each createView call overwrites it.
     */
    ContentCardView contentCard;
    /**
     * Becomes true the first time position 0 is bound and is never reset in this class.
     */
    boolean firstPageLoaded = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected ListDataLoader<Card> createLoader() {
        return new PagedListLoader<>(new PageRequestBuilder(), new VideoListParser());
    }

    @Override
    protected ListDataAdapter<Card> createAdapter() {
        return new MvcListAdapter<Card>() {
            @Override
            protected BaseView createView(int i, Card item, ViewGroup viewGroup) {
                YoutubeVideoPopularFragment.this.contentCard = ContentCardView.inflate(viewGroup);
                return YoutubeVideoPopularFragment.this.contentCard;
            }

            @Override
            protected boolean hasFixedSize() {
                return true;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
                if (i == 0 && !YoutubeVideoPopularFragment.this.firstPageLoaded) {
                    YoutubeVideoPopularFragment.this.firstPageLoaded = true;
                }
                super.onBindViewHolder(holder, i);
            }

            @Override
            protected BaseController createController(int i, Card item) {
                return new ContentCardController();
            }
        };
    }

    @Override
    protected void onViewInflated(View view, Bundle bundle) {
        super.onViewInflated(view, bundle);
        // The listener overrides nothing, and a new one is added to the shared LocalFeedManager on
        // each onViewInflated call.
        LocalFeedManager.Listener local = new LocalFeedManager.Listener() {
        };
        LocalFeedManager.getInstance().addListener(local);
    }

    @Override
    public void reportScreenView() {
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
