package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.List;

import app.download.ListDataAdapter;
import app.download.ListDataLoader;
import rx.Observable;

/**
 * A server list whose pages come from a loader and whose rows come from an adapter of its own
 * (instead of the card holders of NetworkMixedListFragment); paging, refresh and the empty view
 * are the base's.
 */
public abstract class NetworkListAsyncloadFragment<T> extends NetworkMixedListFragment {
    private ListDataLoader<T> loader;
    private ListDataAdapter<T> adapter;

    protected abstract ListDataLoader<T> createLoader();

    protected abstract ListDataAdapter<T> createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter = createAdapter();
        getRecyclerView().setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewInflated(view, savedInstanceState);
    }

    /** The page's views are there. */
    protected void onViewInflated(View view, Bundle savedInstanceState) {
    }

    /** The first page waits for a forced refresh (pull down) unless shouldLoadOnCreate. */
    @Override
    public void refresh() {
        if (shouldLoadOnCreate() || getListModel().getCards() != null) {
            super.refresh();
        }
    }

    @Override
    public Observable<ListPageResponse> createPageObservable(boolean useCache, int pageNumber) {
        if (loader == null) {
            loader = createLoader();
        }
        return loader.load(nextOffset, pageNumber == 0 ? getFirstPageSize() : getPageSize(), !useCache);
    }

    @Override
    public void refresh(boolean force) {
        onReload();
        super.refresh(force);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCardsLoaded(List<Card> cards, boolean hasMore, boolean clear, int direction) {
        super.onCardsLoaded(cards, hasMore, clear, direction);
        adapter.setItems((List<T>) (List<?>) getListModel().getCards());
        onPageLoadHook();
    }

    /** A page came and shows. */
    protected void onPageLoadHook() {
    }

    /** The list loads again from its first page. */
    protected void onReload() {
    }

    /** Whether the first page loads as soon as the page shows. */
    protected boolean shouldLoadOnCreate() {
        return true;
    }

    protected int getFirstPageSize() {
        return getPageSize();
    }
}
