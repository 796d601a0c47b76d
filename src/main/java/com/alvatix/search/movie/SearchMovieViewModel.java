/*
 * Pages through movie search results for one keyword. refreshData loads the first page into the
 * main load state, and loadData appends the next page into the extra state while a next offset
 * exists. Each load cancels the previous request. It then fetches through ListApi, turns each card
 * into a MovieItem by its title, and notifies the adapter on the main thread.
 */
package com.alvatix.search.movie;

import android.net.Uri;

import com.alvatix.premium.movie.model.home.MovieItem;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.List;

import com.alvatix.premium.movie.ui.base.BaseListViewModel;

import app.download.CardUtils;
import app.download.ListApi;
import app.download.LoadState;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The movies that the app's server finds for a keyword (list page /list/search/movie?id=keyword),
 * a page at a time: refreshData loads the first page, loadData the next one.
 */
public class SearchMovieViewModel extends BaseListViewModel {
    private static final int PAGE_SIZE = 20;
    private final String keyword;
    private final CompositeSubscription subscriptions;
    private final List<MovieItem> items = new ArrayList<>();
    /**
     * Holds the offset the server returned for the next page. It is null before the first load and
     * after the last page, and a null value stops loadData.
     */
    private String nextOffset;
    private Subscription request;

    public SearchMovieViewModel(String keyword, CompositeSubscription subscriptions) {
        this.keyword = keyword;
        this.subscriptions = subscriptions;
    }

    public List<MovieItem> getItems() {
        return items;
    }

    @Override
    public void refreshData() {
        load(null, getStateLiveData());
    }

    @Override
    public void loadData() {
        // Without a next offset there is nothing more to fetch, so no state change happens.
        if (nextOffset != null) {
            load(nextOffset, getExtraStateLiveData());
        }
    }

    private void load(final String offset, final android.arch.lifecycle.MutableLiveData<LoadState> state) {
        // CompositeSubscription.remove unsubscribes the old request. Its late result can therefore
        // no longer clear or append to items after a newer load starts.
        if (request != null) {
            subscriptions.remove(request);
        }
        state.setValue(new LoadState(LoadState.Status.LOADING, null));
        // The keyword is URL-encoded, so "a b" becomes id=a%20b. A null offset marks a first-page
        // request.
        request = ListApi.getInstance()
                .fetchList("/list/search/movie?id=" + Uri.encode(keyword), offset, PAGE_SIZE, offset == null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListPageResponse>() {
                    @Override
                    public void call(ListPageResponse page) {
                        // Only a first-page result replaces the list; later pages append to it.
                        if (offset == null) {
                            items.clear();
                        }
                        for (Card card : page.card) {
                            items.add(new MovieItem(CardUtils.getCardTitle(card)));
                        }
                        nextOffset = page.nextOffset;
                        getAdapter().notifyDataSetChanged();
                        state.setValue(new LoadState(LoadState.Status.SUCCESS, null));
                        // A fresh first page also resets the paging state to success, clearing a
                        // failure left by an earlier loadData.
                        if (offset == null) {
                            getExtraStateLiveData().setValue(new LoadState(LoadState.Status.SUCCESS, null));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failure leaves items and nextOffset as they were. Only the state of
                        // the load that failed is marked.
                        state.setValue(new LoadState(LoadState.Status.FAILED, error));
                    }
                });
        subscriptions.add(request);
    }
}
