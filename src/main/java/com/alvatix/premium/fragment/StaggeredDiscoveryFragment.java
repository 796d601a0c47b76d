/*
 * Shows a discovery feed as a two-column staggered grid of cards, paging through the list
 * requester of NetworkMixedListFragment. loadPageAsync fetches a page, and pageHandler runs it
 * through processResponse, which drops a leading card with id 2011 and any card whose url was
 * already seen. The cards then go to onCardsLoaded and the ListPresenter, and PageRequestHelper is
 * told whether the page reset or extended the list. The seen-url set is shared across pages and is
 * emptied only by a page that clears the list. The fragment is its own ListHost and view holder
 * source, and it preloads video info for players when caching is on.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.mixed_list.view.card.MultiResolutionVideoViewHolder;
import com.alvatix.premium.configs.Config;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.download.CacheConfig;
import app.download.CardViewHolder;
import app.download.DeepLinkUtils;
import app.download.DensityUtil;
import app.download.FeedLoadReporter;
import app.download.ListContract;
import app.download.ListInteraction;
import app.download.ListModel;
import app.download.ListPresenter;
import app.download.PageRequest;
import app.download.PageRequestHelper;
import app.download.RangeUtil;
import app.download.VideoPreloader;
import app.download.VideoInfoProvider;
import app.download.ViewHolderFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class StaggeredDiscoveryFragment
    extends NetworkMixedListFragment
    implements ListInteraction, ListContract.ListHost, VideoInfoProvider {

  /**
   * Created lazily by loadVideoInfo the first time a preload is needed.
   */
  private VideoPreloader videoInfoLoader;
  /**
   * Builds each PageRequest and learns from pageHandler whether a page reset or appended the list;
   * it is created in onCreate, so loadPageAsync relies on onCreate having run.
   */
  private PageRequestHelper listAdapter;
  private ListPresenter listPresenter;
  private ViewHolderFactory viewHolderFactory;

  // Hashes of the urls already shown, used to drop repeated cards
  private HashSet<Integer> seenUrlHashes = new HashSet<>();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // getHost returns this fragment, so the factory's holders call back into it as the ListHost.
    viewHolderFactory = new ViewHolderFactory(getContext(), getHost(getContext()));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // sourceUrl comes from the superclass and seeds every page request.
    listAdapter = new PageRequestHelper(getContext(), sourceUrl);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Built after super.onViewCreated so the list model and requester already exist;
    // onRequestStarted and onCardsLoaded dereference it, so they rely on this having run.
    listPresenter = new ListPresenter.Builder()
        .model(getListModel())
        .dataSource(getListRequester())
        .config(sourceUrl)
        .build(this);

    // 8 dp in pixels, used both as the top padding and as the item spacing; with clipToPadding
    // off, items scroll under the padding instead of being cut at it.
    int padding = DensityUtil.dpToPx(getContext(), 8);
    RecyclerView recyclerView = getRecyclerView();
    recyclerView.setPadding(0, padding, 0, 0);
    recyclerView.setClipToPadding(false);
    // No item animator, so cards appear without change animations.
    recyclerView.setItemAnimator(null);
    recyclerView.addItemDecoration(new SpacingDecoration(padding));
    recyclerView.addOnItemTouchListener(new TouchListener());
  }

  @Override
  protected void onRequestStarted() {
    super.onRequestStarted();
    // Clears the presenter's state before the request's cards arrive.
    listPresenter.reset();
  }

  @Override
  protected void onCardsLoaded(List<Card> cards, boolean pick30, boolean hasMore, int ts) {
    super.onCardsLoaded(cards, pick30, hasMore, ts);
    listPresenter.handleCards(cards, pick30, hasMore, ts);
    // ts carries the request offset; 0 means the list was loaded from its start, so the grid jumps
    // back to the top.
    if (ts == 0) {
      getRecyclerView().scrollToPosition(0);
    }
  }

  @Override
  protected void onPageResult(final List<Card> cards, final int ts) {
    super.onPageResult(cards, ts);
    SmartRefreshLayout refreshLayout = getRefreshLayout();
    // Without a refresh layout, both the load report and the card caching are skipped.
    if (refreshLayout == null) {
      return;
    }
    // Report the page once the refresh animation has finished
    refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
      @Override
      public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged(layout, oldState, newState);
        if (newState == RefreshState.None) {
          FeedLoadReporter.reportLoaded(StaggeredDiscoveryFragment.this, cards, ts);
          // Removing itself means each page is reported once, not on every later state change.
          layout.setOnMultiPurposeListener(null);
        }
      }
    });
    // Caching happens at once and does not wait for the animation.
    CacheConfig.cache(this, cards);
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager(Context context) {
    // Two vertical columns; items of view types 1 and 2 span both columns (see createViewHolder).
    return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
  }

  @Override
  public ListPageResponse processResponse(ListPageResponse response) {
    // Header removal runs before dedupe, so the removed card's url is never added to the seen set.
    return dedupeCards(removeHeaderCard(response));
  }

  private ListPageResponse removeHeaderCard(ListPageResponse resp) {
    if (resp.card == null || resp.card.isEmpty()) {
      return resp;
    }
    Card first = resp.card.get(0);
    // Only a card with id 2011 at index 0 is removed; the same id later in the page stays.
    if (first.cardId != 2011) {
      return resp;
    }
    // Copied so the response's own list is left as it is.
    List<Card> cards = new ArrayList<>(resp.card);
    cards.remove(0);
    return resp.newBuilder()
        .card(cards)
        .build();
  }

  private ListPageResponse dedupeCards(ListPageResponse resp) {
    if (resp.card == null || resp.card.isEmpty()) {
      return resp;
    }
    // A clearing page starts a new list: the seen set is emptied and this page's cards pass
    // through unchecked, without being recorded.
    if (resp.clear) {
      seenUrlHashes.clear();
      return resp;
    }
    List<Card> result = new ArrayList<>();
    for (Card card : resp.card) {
      // A card is kept only if its action resolves to an intent whose data uri has a non-empty url
      // query parameter; any other card is dropped rather than passed through.
      Intent intent = DeepLinkUtils.toIntent(card.action);
      if (intent == null) {
        continue;
      }
      Uri uri = intent.getData();
      if (uri == null) {
        continue;
      }
      String url = uri.getQueryParameter("url");
      if (TextUtils.isEmpty(url)) {
        continue;
      }
      // add returns false for a hash already present, which drops the card. Example: cards A and C
      // both carrying url=x, plus B with no action, give [A], and a later page with url=x drops
      // its card too.
      if (!seenUrlHashes.add(url.hashCode())) {
        continue;
      }
      result.add(card);
    }
    // When nothing was dropped, the original response is returned without a rebuild.
    if (resp.card.size() == result.size()) {
      return resp;
    }
    return resp.newBuilder().card(result).build();
  }

  @Override
  public void loadPageAsync(boolean oob, final int offset) {
    // The request carries the url, offset and direction for this fetch.
    final PageRequest state = listAdapter.newRequest(offset);
    // Records the in-flight request with the current nextOffset before the fetch starts.
    setRequestState(offset, state.url, nextOffset);
    onRequestStarted();
    // The fourth argument is true only when the request's direction is 0. The subscription is kept
    // in pageSubscription and ends when the fragment's view is destroyed, and results are
    // delivered on the main thread.
    addSubscription(pageSubscription = getListRequester().fetchList(state.url, state.offset,
        getPageSize(), state.direction == 0, CacheControl.NORMAL)
        .map(new Func1<ListPageResponse, Pair<PageRequest, ListPageResponse>>() {
          @Override
          public Pair<PageRequest, ListPageResponse> call(ListPageResponse response) {
            // Overwrites direction with the requested offset, so pageHandler and onCardsLoaded see
            // that offset as ts.
            state.direction = offset;
            return new Pair<>(state, response);
          }
        })
        .compose(this.<Pair<PageRequest, ListPageResponse>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(pageHandler, errorAction));
  }

  private final Action1 pageHandler = new Action1<Pair<PageRequest, ListPageResponse>>() {
    @Override
    public void call(Pair<PageRequest, ListPageResponse> res) {
      ListPageResponse response = res.second;
      PageRequest state = res.first;

      // The server's clear flag is honoured only on the first page; a later page with clear set is
      // treated as an append.
      boolean firstPage = state.direction == 0;
      response = response.newBuilder()
          .clear(response.clear && firstPage)
          .build();

      response = processResponse(response);
      // A missing response or card list throws, so the page is not applied and nextOffset keeps
      // its old value.
      if (response == null || response.card == null) {
        throw new RuntimeException(response == null ? "page=null" : "page.card=null");
      }
      state.nextOffset = response.nextOffset;

      onCardsLoaded(response.card,
          hasMore(response), response.clear, state.direction);

      // Saved for the next loadPageAsync call, which passes it to setRequestState.
      nextOffset = response.nextOffset;
      // The clear flag decides whether the helper treats this request as the new first page or as
      // an appended one.
      if (response.clear) {
        listAdapter.onPageReset(state);
      } else {
        listAdapter.onPageAppended(state);
      }
    }
  };

  @Override
  public void onScrollToTopRequested() {
    // Both paths refresh; when the list is already at the top with back-to-top enabled, the
    // superclass scroll is skipped.
    if (!ViewCompat.canScrollVertically(getRecyclerView(), -1) && backToTopEnabled) {
      refresh(true);
    } else {
      super.onScrollToTopRequested();
      refresh(true);
    }
  }

  @Override
  public boolean tryScrollToTopOnBack() {
    // Consumes the back press only if the list is scrolled down and both back-to-top and the
    // refresh-on-back setting are on; in that case it scrolls up and refreshes.
    if (ViewCompat.canScrollVertically(getRecyclerView(), -1)
        && backToTopEnabled && Config.isRefreshOnBackPressed()) {
      super.onScrollToTopRequested();
      refresh(true);
      return true;
    }
    return false;
  }

  @Override
  public int getCardType(int position, Card card) {
    // The card id doubles as the view type, which createViewHolder switches on.
    return card.cardId;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(RxFragment fragment,
      ViewGroup parent, int viewType, ListModel dataModel) {
    View view;
    switch (viewType) {
      // Types 1 and 2 inflate their own layouts and span both columns; every other type comes from
      // the shared factory.
      case 1: {
        view = LayoutInflater.from(getContext())
            .inflate(com.mobiu.downloader.R.layout.ed, parent, false);
        ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        return new CardViewHolder(fragment, view, getHost(getContext()));
      }
      case 2: {
        view = LayoutInflater.from(getContext())
            .inflate(com.mobiu.downloader.R.layout.e0, parent, false);
        ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        return new CardViewHolder(fragment, view, getHost(getContext()));
      }
      default: {
        return viewHolderFactory.create(fragment, parent, viewType, dataModel);
      }
    }
  }

  @Override
  public Observable<Void> loadVideoInfo(VideoDetailInfo videoInfo) {
    // Returns null, not an empty Observable, when there is no url, caching is off or the url is
    // not http or https.
    if (videoInfo == null || TextUtils.isEmpty(videoInfo.videoUrl)) {
      return null;
    }
    if (!CacheConfig.isEnabled() || !URLUtil.isNetworkUrl(videoInfo.videoUrl)) {
      return null;
    }
    if (videoInfoLoader == null) {
      videoInfoLoader = new VideoPreloader();
    }
    return videoInfoLoader.preload(videoInfo, RangeUtil.getDefaultRange());
  }

  @Override
  protected ListContract.ListHost getHost(Context context) {
    return this;
  }

  @Override
  protected int getPageSize() {
    return 10;
  }

  // On touch down, notifies every video holder whose view was not touched
  static class TouchListener extends RecyclerView.SimpleOnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
      // Only the start of a press is examined; every event falls through to the default, which
      // does not intercept, so scrolling and clicks go on as usual.
      if (event.getAction() != MotionEvent.ACTION_DOWN) {
        return super.onInterceptTouchEvent(rv, event);
      }
      RecyclerView.LayoutManager lm = rv.getLayoutManager();
      for (int i = 0; i < lm.getChildCount(); i++) {
        View child = lm.getChildAt(i);
        if (child == null) {
          continue;
        }
        RecyclerView.ViewHolder w = rv.getChildViewHolder(child);
        if (w == null || !(w instanceof MultiResolutionVideoViewHolder)) {
          continue;
        }
        MultiResolutionVideoViewHolder playable = (MultiResolutionVideoViewHolder) w;
        int x = (int) event.getX(), y = (int) event.getY();
        Rect mVisibleRect = new Rect();
        // The touch point is tested against the hit rect of the holder's content view; holders
        // whose rect does not contain it get onTouchOutside.
        playable.contentView.getHitRect(mVisibleRect);
        if (!mVisibleRect.contains(x, y)) {
          playable.onTouchOutside();
        }
      }
      return super.onInterceptTouchEvent(rv, event);
    }
  }

  // Spacing between the two columns and below every item
  static class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    SpacingDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      StaggeredGridLayoutManager.LayoutParams params =
          (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
      // Span 1 is the right column. Example with spacing 16: the left column gets left 16 and
      // right 8, the right column left 8 and right 16, so the gap between columns is 8+8=16, equal
      // to the outer edges, and each item has 16 below it.
      if (params.getSpanIndex() == 1) {
        outRect.left = spacing / 2;
        outRect.right = spacing;
      } else {
        outRect.right = spacing / 2;
        outRect.left = spacing;
      }
      outRect.bottom = spacing;
    }
  }
}
