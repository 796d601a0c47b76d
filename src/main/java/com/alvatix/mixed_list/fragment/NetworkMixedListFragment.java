package com.alvatix.mixed_list.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.share.view.LinkShareDialogLayoutImpl;
import com.alvatix.util.ProductionEnv;
import com.mobiu.downloader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.List;

import app.download.CardUtils;
import app.download.ListApi;
import app.download.ListContract;
import app.download.ListInteraction;
import app.download.ListModel;
import app.download.ListShareHelper;
import app.download.ViewHolderFactory;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * A list page of the app's server: the cards of the list at sourceUrl, a page at a time. Pull
 * down reloads the first page (direction 0), scrolling to the end loads the next one
 * (direction 1). Subclasses change where pages come from and how cards show through the hooks.
 */
public class NetworkMixedListFragment extends RxFragment implements ListContract.ListHost, ListInteraction {
    private boolean selected;
    private static final String ARG_URL = "list_url";
    private static final String ARG_TITLE = "list_title";
    private static final String ARG_SOURCE = "list_source";

    protected String sourceUrl;
    protected String pageTitle;
    protected String pageSource;
    /** Offset of the next page; null when the next load is the first page. */
    protected String nextOffset;
    protected ListModel listModel;
    protected boolean isFirstLoad = true;
    protected boolean backToTopEnabled = true;
    protected final Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            onLoadError(throwable);
        }
    };

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View rootView;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean loading;
    private int pageNumber;
    protected Subscription pageSubscription;
    private ListShareHelper shareHelper;

    public NetworkMixedListFragment withUrl(String url) {
        return withArgument(ARG_URL, url);
    }

    public NetworkMixedListFragment withTitle(String title) {
        return withArgument(ARG_TITLE, title);
    }

    public NetworkMixedListFragment withSource(String source) {
        return withArgument(ARG_SOURCE, source);
    }

    private NetworkMixedListFragment withArgument(String key, String value) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString(key, value);
        setArguments(args);
        return this;
    }

    /** A page of its own (not a tab): back does not take it to its top first. */
    public void setStandalone(boolean standalone) {
        backToTopEnabled = !standalone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sourceUrl = args.getString(ARG_URL);
            pageTitle = args.getString(ARG_TITLE);
            pageSource = args.getString(ARG_SOURCE);
        }
        if (sourceUrl == null) {
            sourceUrl = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mixed_list_recycler);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mixed_list_refresh);
        listModel = new ListModel(this, getHost(getContext()));
        recyclerView.setLayoutManager(createLayoutManager(getContext()));
        recyclerView.setAdapter(listModel);
        addItemDecoration();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout layout) {
                    refresh(true);
                }
            });
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!loading && isLoadMoreEnabled() && listModel.hasMore()
                        && lastVisiblePosition(view.getLayoutManager()) >= listModel.getItemCount() - getPrefetchDistance()) {
                    loadPageAsync(false, 1);
                }
            }
        });
        View retry = view.findViewById(R.id.a02);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReloadData();
                }
            });
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (consumePendingRefresh() || listModel.getCards() == null) {
            refresh();
        }
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selected) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && isVisibleToUser != selected) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    /** The page shows to the user (resumed, and its tab the current one) or stops showing. */
    public void onVisibilityChanged(boolean visible) {
        selected = visible;
        if (visible) {
            reportScreenView();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /** Tells analytics that the page shows. */
    public void reportScreenView() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
        loading = false;
    }

    /** Loads the first page again, unless a load is on its way. */
    public void refresh() {
        if (listModel != null && !loading) {
            refresh(false);
        }
    }

    /** Loads the first page again; force skips the cache. */
    public void refresh(boolean force) {
        if (listModel != null) {
            if (pageSubscription != null) {
                subscriptions.remove(pageSubscription);
            }
            loadPageAsync(force, 0);
        }
    }

    /** The empty view's retry. */
    public void onReloadData() {
        refresh(true);
    }

    public void loadPageAsync(boolean forceRefresh, final int direction) {
        setRequestState(direction, sourceUrl, nextOffset);
        onRequestStarted();
        final int page = direction == 0 ? 0 : pageNumber + 1;
        addSubscription(pageSubscription = createPageObservable(isCacheEnabled() && !forceRefresh, page)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ListPageResponse, ListPageResponse>() {
                    @Override
                    public ListPageResponse call(ListPageResponse response) {
                        return filterDuplicateCards(processResponse(response));
                    }
                })
                .subscribe(new Action1<ListPageResponse>() {
                    @Override
                    public void call(ListPageResponse response) {
                        pageNumber = page;
                        nextOffset = response.nextOffset;
                        onCardsLoaded(response.card, hasMore(response), direction == 0 || response.clear, direction);
                    }
                }, errorAction));
    }

    /** Remembers which page the next answer is for; a reload starts at the first page. */
    protected void setRequestState(int direction, String url, String offset) {
        sourceUrl = url;
        nextOffset = direction == 0 ? null : offset;
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** The page requested by loadPageAsync; by default the list at sourceUrl from nextOffset. */
    public Observable<ListPageResponse> createPageObservable(boolean useCache, int pageNumber) {
        return getListRequester().fetchList(sourceUrl, nextOffset, getPageSize(), !useCache,
                useCache ? CacheControl.NORMAL : CacheControl.NO_CACHE);
    }

    public ListPageResponse processResponse(ListPageResponse response) {
        return response;
    }

    public ListPageResponse filterDuplicateCards(ListPageResponse response) {
        return response;
    }

    protected boolean hasMore(ListPageResponse response) {
        return !TextUtils.isEmpty(response.nextOffset);
    }

    protected void onRequestStarted() {
        loading = true;
    }

    /** Shows a loaded page: it replaces the cards (clear), or goes in front (reload) or after. */
    protected void onCardsLoaded(List<Card> cards, boolean hasMore, boolean clear, int direction) {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (clear) {
            listModel.setCards(cards, hasMore);
        } else if (direction == 0) {
            prependCards(cards, hasMore);
        } else {
            appendCards(cards, hasMore);
        }
        onPageResult(cards, direction);
        onDataLoaded(cards, hasMore, false, pageNumber);
        if (direction == 0) {
            onAdRequested();
        }
    }

    /** A first page shows: a list with room for an ad asks its host for one. */
    public void onAdRequested() {
    }

    protected void prependCards(List<Card> cards, boolean hasMore) {
        listModel.prependCards(0, cards, hasMore);
    }

    protected void appendCards(List<Card> cards, boolean hasMore) {
        listModel.appendCards(0, cards, hasMore);
    }

    /** A page came and shows now. */
    protected void onPageResult(List<Card> cards, int direction) {
    }

    /** A page came (pageNumber 0: the first); the empty view shows when there are no cards. */
    protected void onDataLoaded(List<Card> items, boolean hasMore, boolean cached, int pageNumber) {
        List<Card> cards = listModel.getCards();
        showEmptyView(cards == null || cards.isEmpty(), R.id.a02);
    }

    protected void onLoadError(Throwable throwable) {
        ProductionEnv.printStacktrace(throwable);
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (listModel != null && (listModel.getCards() == null || listModel.getCards().isEmpty())) {
            showEmptyView(true, R.id.a02);
        }
    }

    /** Whether a reload is due when the page shows again. */
    protected boolean consumePendingRefresh() {
        return false;
    }

    protected ListContract.ListHost getHost(Context context) {
        return this;
    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /** Adds the gaps between the cards; none by default. */
    protected void addItemDecoration() {
    }

    /** Whether cards of this list open and close their subcards in place. */
    protected boolean isListExpandEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected boolean isCacheEnabled() {
        return true;
    }

    protected int getPageSize() {
        return 20;
    }

    /** How near the end of the list (in rows) the next page starts loading. */
    protected int getPrefetchDistance() {
        return 2;
    }

    protected int getLayoutId() {
        return R.layout.mixed_list;
    }

    @Override
    public int getItemId(int position, Card card) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(RxFragment fragment, ViewGroup parent, int viewType, ListModel model) {
        return new ViewHolderFactory(parent.getContext(), this).create(fragment, parent, viewType, model);
    }

    /** The view type of a card: its cardId. */
    @Override
    public int getCardType(int position, Card card) {
        return card.cardId;
    }

    @Override
    public boolean handleCardIntent(Context context, Card card, Intent intent) {
        // A card's share (history, loved) opens the link share sheet on the card's page.
        if ("alvatix.intent.action.SHARE".equals(intent.getAction()) && context instanceof Activity) {
            new AlvatixDialog.Builder(context).setDelegate(new LinkShareDialogLayoutImpl(
                    intent.getDataString(), CardUtils.getCardTitle(card), "card")).build().show();
            return true;
        }
        return openIntent(context, card, intent);
    }

    protected boolean openIntent(Context context, Card card, Intent intent) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ProductionEnv.printStacktrace(e);
            return false;
        }
    }

    /** Shows or hides the view viewId of this page (the empty view R.id.a02). */
    protected void showEmptyView(boolean show, int viewId) {
        View view = rootView == null ? null : rootView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void setSwipeRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    /** Selection mode ends (true) or starts (false): pull to refresh only works outside it. */
    protected void onSelectionChanged(boolean enabled) {
        setSwipeRefreshEnabled(enabled);
    }

    public boolean tryScrollToTopOnBack() {
        if (backToTopEnabled && recyclerView != null && ViewCompat.canScrollVertically(recyclerView, -1)) {
            onScrollToTopRequested();
            return true;
        }
        return false;
    }

    public void onScrollToTopRequested() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /** The list's cards, as the hot-query page reads and updates them. */
    public ListModel getCardAdapter() {
        return listModel;
    }

    /** Loads the page again (a tab tapped again, or new history). */
    public void refreshPage() {
        refresh();
    }

    public ListModel getListModel() {
        return listModel;
    }

    public ListApi getListRequester() {
        return ListApi.getInstance();
    }

    public ListShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ListShareHelper();
        }
        return shareHelper;
    }

    protected <T> Observable.Transformer<T, T> getLifecycleTransformer() {
        return bindToLifecycle();
    }

    public boolean isFragmentAlive() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null;
    }

    public String getPageUrl() {
        return sourceUrl;
    }

    public boolean isLoading() {
        return loading;
    }
}
