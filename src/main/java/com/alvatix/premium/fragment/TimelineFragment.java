/*
 * Shows a timeline card list inside a swipe-to-refresh layout, on top of PlayableListFragment. A
 * refreshPending flag, set at start and whenever event 1011 arrives on RxBus, gates reloads: a
 * pull or consumePendingRefresh reloads only when it is set, and then clears it. A page holding
 * just one card with id 2012 is shown in a header panel instead of the list, after which the list
 * is nudged by one action bar height through nested scrolling. View types other than 1163 come
 * from ViewHolderFactory, with this fragment as host.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvatix.util.ProductionEnv;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.utils.NetworkUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.rpc.R;

import java.util.Collections;
import java.util.List;

import app.download.AccountManager;
import app.download.AppComponent;
import app.download.BaseViewHolder;
import app.download.CardViewHolder;
import app.download.DensityUtil;
import app.download.EventBusHolder;
import app.download.Injector;
import app.download.ListContract;
import app.download.ListModel;
import app.download.RecommendPanel;
import app.download.ViewHolderFactory;

import javax.inject.Inject;

import rx.functions.Action1;

public class TimelineFragment extends PlayableListFragment implements ListContract.ListHost {
  @Inject
  public AccountManager accountManager;
  @BindView(R.id.px)
  SwipeRefreshLayout mInnerSwiper;
  private ViewHolderFactory viewHolderFactory;
  /**
   * Starts true so the first load is allowed; each refresh it permits clears it.
   */
  private boolean refreshPending = true;
  private RecommendPanel cardPanel;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ((AppComponent) Injector.getComponent(context)).inject(this);
    viewHolderFactory = new ViewHolderFactory(context, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    accountManager.init();

    // Only the latest event is kept under backpressure; the subscription ends with the fragment's
    // lifecycle and just marks a refresh as pending.
    RxBus.getInstance().filter(1011)
        .compose(this.<RxBus.Event>bindToLifecycle())
        .onBackpressureLatest()
        .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
        .subscribe(new Action1<RxBus.Event>() {
          @Override
          public void call(RxBus.Event event) {
            refreshPending = true;
          }
        }, ProductionEnv.debuggingThrowableAction());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Views are bound before the superclass setup, so mInnerSwiper is set when it is used below.
    ButterKnife.bind(this, view);

    super.onViewCreated(view, savedInstanceState);
    EventBusHolder.eventBus.register(this);
    // Paired with the unregister in onDestroyView.
    getListModel().registerDataObserver(dataObserver);

    mInnerSwiper.setColorSchemeResources(R.color.colorMain);
    mInnerSwiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // With no network the spinner stops at once and a tip is shown; no load is tried.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
          mInnerSwiper.setRefreshing(false);
          Toast.makeText(getContext(), getString(R.string.network_check_tips), Toast.LENGTH_SHORT).show();
          return;
        }
        // Without a pending refresh, a pull just stops the spinner, so repeated pulls do not
        // reload.
        if (!refreshPending) {
          mInnerSwiper.setRefreshing(false);
          return;
        }
        refreshPending = false;
        refresh(true);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    getListModel().unregisterDataObserver(dataObserver);
  }

  @Override
  protected boolean consumePendingRefresh() {
    // Returns true at most once per pending flag and clears it; for example, two calls after one
    // event give true and then false.
    if (refreshPending) {
      refreshPending = false;
      return true;
    }
    return false;
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
  }

  @Override
  protected void onCardsLoaded(List<Card> cards, boolean pick30, boolean hasMore, int ts) {
    // A single recommend card is shown in the header instead of the list
    if (cards.size() == 1 && cards.get(0).cardId == 2012) {
      // The list gets an empty page reported as having more to load, so its own paging goes on.
      showRecommendCard(cards.get(0));
      super.onCardsLoaded(Collections.<Card>emptyList(), false, true, ts);
      return;
    }

    super.onCardsLoaded(cards, pick30, hasMore, ts);
  }

  @Override
  protected void onPageResult(List<Card> cards, int ts) {
    super.onPageResult(cards, ts);
    // The spinner is stopped on both success and error.
    hideRefreshing();
  }

  @Override
  protected void onLoadError(Throwable e) {
    super.onLoadError(e);
    hideRefreshing();
  }

  private void hideRefreshing() {
    if (mInnerSwiper.isRefreshing()) {
      mInnerSwiper.setRefreshing(false);
    }
  }

  private void showRecommendCard(Card card) {
    View v = getView();
    if (v == null) {
      return;
    }
    ViewGroup headerContainer = (ViewGroup) v.findViewById(com.mobiu.downloader.R.id.a02);
    View cardView = headerContainer.findViewById(com.mobiu.downloader.R.id.ps);
    // A new panel is built only on first use or when the header view was recreated; otherwise the
    // existing panel is rebound.
    if (cardPanel == null || cardPanel.panelView != cardView) {
      cardPanel = new RecommendPanel(this, cardView, this);
      cardPanel.setHorizontalSpacing(8);
      cardPanel.bind(2012, cardView);
      cardPanel.getAdapter().setListener(this);
    }
    cardPanel.bind(card);
    // Posted so the scroll runs after the header has been laid out.
    headerContainer.post(scrollRunnable);
  }

  private Runnable scrollRunnable = new Runnable() {
    @Override
    public void run() {
      // Skips the work if the fragment or the panel view has been detached by the time the post
      // runs.
      if (!isAdded() || !ViewCompat.isAttachedToWindow(cardPanel.panelView)) {
        return;
      }

      scrollByActionBarHeight();

      if (isSelected() && cardPanel != null) {
        cardPanel.refresh();
      }
    }
  };

  private static int getActionBarHeight(Context context) {
    if (context == null) {
      return 0;
    }
    // 56 dp is the fallback when the theme lacks actionBarSize; at density 3 that is 168 px.
    int defaultDistance = DensityUtil.dpToPx(context, 56.0F);
    Resources.Theme theme = context.getTheme();
    if (theme == null) {
      return defaultDistance;
    }

    TypedValue tv = new TypedValue();
    // Resolves the theme's actionBarSize and converts it to pixels for the current display.
    if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
    }
    return defaultDistance;
  }

  @Override
  public void onSelected() {
    super.onSelected();
    scrollByActionBarHeight();
    if (cardPanel != null) {
      cardPanel.refresh();
    }
  }

  // Lets the nested scrolling parent react as if the list was pulled down by an action bar height
  private void scrollByActionBarHeight() {
    if (getRecyclerView() == null) {
      return;
    }

    // A negative dy stands for the content moving down, as in a pull; with null consumed and
    // offset arrays, the parent's response is not read.
    ViewCompat.startNestedScroll(getRecyclerView(), ViewCompat.SCROLL_AXIS_VERTICAL);
    ViewCompat.dispatchNestedPreScroll(getRecyclerView(), 0, -getActionBarHeight(getContext()), null, null);
    ViewCompat.stopNestedScroll(getRecyclerView());
  }

  @Override
  public int getCardType(int position, Card card) {
    return card.cardId;
  }

  @Override
  public void onScrollToTopRequested() {
    // Ignored while a load is running; otherwise both paths refresh, and the superclass scroll is
    // skipped when the list is already at the top with back-to-top on.
    if (isLoading()) {
      return;
    }
    if (!ViewCompat.canScrollVertically(getRecyclerView(), -1) && backToTopEnabled) {
      refresh(true);
    } else {
      super.onScrollToTopRequested();
      refresh(true);
    }
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(RxFragment fragment,
                                                  ViewGroup parent,
                                                  int viewType,
                                                  ListModel dataModel) {
    BaseViewHolder holder;
    switch (viewType) {
      // Type 1163 uses its own layout with child s3 hidden and initView called; all other types
      // come from the factory, which is given this fragment rather than the passed one.
      case 1163: {
        View v = LayoutInflater.from(getContext())
            .inflate(com.mobiu.downloader.R.layout.ej, parent, false);
        v.findViewById(com.mobiu.downloader.R.id.s3).setVisibility(View.GONE);
        holder = new CardViewHolder(fragment, v, this);
        holder.initView(viewType, v);
        return holder;
      }
      default: {
        return viewHolderFactory.create(this, parent, viewType, dataModel);
      }
    }
  }

  @Override
  public int getLayoutId() {
    return com.mobiu.downloader.R.layout.qd;
  }

  /**
   * Watches full changes and inserted ranges of the list model while the view exists.
   */
  private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      super.onChanged();
      checkCards();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      super.onItemRangeInserted(positionStart, itemCount);
      checkCards();
    }

    private void checkCards() {
      List<Card> cards = getListModel().getCards();
      if (cards == null || cards.isEmpty()) {
        return;
      }
    }
  };
}
