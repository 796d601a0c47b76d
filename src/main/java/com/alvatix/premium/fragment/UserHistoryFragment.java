/*
 * Shows the user's history as a card list loaded from HistoryApi, with a per-card menu to share or
 * remove an entry, multi-select deletion, and an options-menu item to clear everything. Each
 * change is broadcast as RxBus event 1015, which this fragment also listens for to reload, or to
 * defer the reload until it is resumed. An adapter observer tracks whether the list is empty, and
 * the options menu is offered only when it is not. Selection state lives in one SelectionManager
 * shared by the selection callback, the view holders and deleteSelected.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.utils.NetworkUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.view.CheckSetActionModeView;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.support.v7.view.ActionMode;
import app.download.BaseViewHolder;
import app.download.CardMenuProvider;
import app.download.CardUtils;
import app.download.CardViewHolder;
import com.alvatix.util.ProductionEnv;
import app.download.HistoryApi;
import app.download.HistoryItem;
import javax.inject.Inject;
import app.download.ListContract;
import app.download.ListModel;
import app.download.SelectableCardViewHolder;
import app.download.SelectionHost;
import app.download.SelectionManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as its own ListContract.ListHost, so view holders, page loading and item ids all come from
 * this class.
 */
public class UserHistoryFragment extends NetworkMixedListFragment implements ListContract.ListHost {

  /**
   * Filled in onAttach by the injector; every load, removal and clear goes through it, so it must
   * be set before any page is requested.
   */
  @Inject
  public HistoryApi historyService;

  private SelectionManager selectionState;
  /**
   * Starts true, so the options menu stays empty until the adapter observer sees at least one
   * card.
   */
  private boolean hasNoItems = true;
  /**
   * Set when a history event arrives while the fragment is not resumed, and consumed once by
   * consumePendingRefresh.
   */
  private boolean pendingRefresh;
  private RecyclerView.AdapterDataObserver dataObserver;

  public UserHistoryFragment() {
    selectionState = new SelectionManager();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    app.download.Injector.getComponent(context).inject(this);
    // Without this the fragment never receives onCreateOptionsMenu, so the clear-history item
    // could not appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 1015 is the event sent whenever the history changes
    RxBus.getInstance().filter(1015)
        .compose(bindToLifecycle())
        .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
        .subscribe(new Action1<RxBus.Event>() {
          @Override
          public void call(RxBus.Event event) {
            // Refreshing only when resumed avoids reloading a hidden list; the flag lets the
            // reload happen later instead of being lost.
            if (isResumed()) {
              refresh();
            } else {
              pendingRefresh = true;
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
          }
        });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only full changes and removals re-check emptiness; insert and range-change callbacks are not
    // overridden here.
    dataObserver = new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        refreshEmptyState();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        refreshEmptyState();
      }

      // Invalidates the menu only when the empty state flips, e.g. going from 3 cards to 0 hides
      // the clear item, while going from 3 to 2 does nothing.
      private void refreshEmptyState() {
        List<Card> cards = listModel.getCards();
        boolean hasNoItems = cards == null || cards.isEmpty();
        if (UserHistoryFragment.this.hasNoItems != hasNoItems) {
          UserHistoryFragment.this.hasNoItems = hasNoItems;
          getActivity().invalidateOptionsMenu();
        }
      }
    };
    // Registered per view and removed in onDestroyView, so a recreated view never leaves an
    // observer registered twice.
    listModel.registerDataObserver(dataObserver);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    listModel.unregisterDataObserver(dataObserver);
  }

  @Override
  protected boolean consumePendingRefresh() {
    // Reads and clears in one call, so a deferred refresh is reported exactly once; with no
    // pending event it returns false.
    if (pendingRefresh) {
      pendingRefresh = false;
      return true;
    }
    return false;
  }

  @Override
  protected ListContract.ListHost getHost(Context context) {
    return this;
  }

  @Override
  public Observable<ListPageResponse> createPageObservable(boolean useCache, int pageNumber) {
    // Paging is driven by nextOffset and a page size of 10; the useCache and pageNumber arguments
    // are not used.
    return historyService.fetchPage(nextOffset, getPageSize());
  }

  @Override
  protected int getPageSize() {
    return 10;
  }

  @Override
  protected void onDataLoaded(
      List<Card> items, boolean hasMore, boolean cached,
      int pageNumber) {
    super.onDataLoaded(items, hasMore, cached, pageNumber);
    // Selection is by position, so when the first page is reloaded any open action mode is
    // finished rather than kept over a list whose positions may have changed.
    if (pageNumber == 0 && selectionState.hasSelection()) {
      CheckSetActionModeView view = selectionCallback.getActionModeView();
      if (view != null) {
        view.finish();
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Returning before inflation leaves the menu empty, so clearing history cannot be offered for
    // an empty list.
    if (hasNoItems) {
      return;
    }
    inflater.inflate(R.menu.c, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The same id is reused for the clear-all option, the per-card remove item and the
      // action-mode delete; each menu routes it to its own handler.
      case R.id.an:
        confirmClearHistory();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean isLoadMoreEnabled() {
    // Returns false, so only the page fetched at offset nextOffset is shown and no further pages
    // are requested on scroll.
    return false;
  }

  @Override
  public int getItemId(int position, Card item) {
    // The card's own id serves as the stable adapter id.
    return item.cardId;
  }

  @Override
  public int getLayoutId() {
    return R.layout.q3;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(RxFragment fragment, ViewGroup parent, int viewType,
      ListModel model) {
    View view = null;
    BaseViewHolder viewHolder = null;
    // Type 1 and all types other than 15 get a plain CardViewHolder; only type 15 gets the
    // selectable holder wired to the card menu and selection callbacks.
    if (viewType == 1) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ed, parent, false);
    } else if (viewType != 15) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db, parent, false);
    } else {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e4, parent, false);
      viewHolder = new SelectableCardViewHolder(this, view, this, cardMenuCallback, selectionCallback);
    }
    if (viewHolder == null) {
      viewHolder = new CardViewHolder(this, view, this);
    }
    viewHolder.initView(viewType, view);
    return viewHolder;
  }

  private CardMenuProvider.CardMenuCallback cardMenuCallback = new CardMenuProvider.CardMenuCallback() {
    @Override
    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
      MenuItem share = menu.add(0, R.id.b4, 0, com.wandoujia.rpc.R.string.share);
      MenuItem delete = menu.add(0, R.id.an, 0, com.wandoujia.rpc.R.string.remove_from_history);
      MenuItemCompat.setShowAsAction(share, 0);
      MenuItemCompat.setShowAsAction(delete, 0);
    }

    @Override
    public boolean onMenuItemClicked(int position, MenuItem item, View view, Card card) {
      // A stale click from a recycled or detached holder returns false so the menu action is not
      // applied to the wrong card.
      if (position == RecyclerView.NO_POSITION) {
        return false;
      }

      if (!ViewCompat.isAttachedToWindow(view)) {
        return false;
      }

      switch (item.getItemId()) {
        case R.id.an:
          // Without a connection a toast is shown and the click still counts as handled, so
          // nothing is removed.
          if (!NetworkUtil.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), com.wandoujia.rpc.R.string.no_network, Toast.LENGTH_SHORT).show();
            return true;
          }

          // The card's string 6 is the value sent to the service as the history item's URL; a card
          // without it is skipped.
          String url = CardUtils.getString(card, 6);
          if (!TextUtils.isEmpty(url)) {
            HistoryItem historyItem = new HistoryItem();
            historyItem.setUrl(url);
            historyService.remove(historyItem);
            // The broadcast reaches this fragment's own subscriber, which reloads the list so the
            // removed entry disappears.
            RxBus.getInstance().send(1015);
          }
          return true;

        case R.id.b4:
          // The card's action string becomes the intent data, and handleCardIntent dispatches it
          // for the card.
          Intent intent = new Intent("alvatix.intent.action.SHARE");
          intent.setData(Uri.parse(card.action));
          handleCardIntent(getContext(), card, intent);
          return true;
      }

      // Any other item id is still reported as handled.
      return true;
    }
  };

  private SelectionHost.SelectionCallback selectionCallback = new SelectionHost.SelectionCallback() {
    // Held only while action mode runs: set in onSelectionStarted and cleared in
    // onDestroyActionMode, so it may be null otherwise.
    private CheckSetActionModeView actionView;

    @Override
    public SelectionManager getSelectionState() {
      return selectionState;
    }

    @Override
    public ListModel getListModel() {
      return UserHistoryFragment.this.getListModel();
    }

    @Override
    public CheckSetActionModeView getActionModeView() {
      return actionView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuItem item = menu.add(0, R.id.an, 0, com.wandoujia.rpc.R.string.delete_all_uppercase);
      item.setIcon(com.wandoujia.rpc.R.drawable.ic_delete);
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
      return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (item.getItemId() == R.id.an) {
        new SimpleMaterialDesignDialog.Builder(getContext()).setTitle(com.wandoujia.rpc.R.string.delete_selected_history)
            .setMessage(com.wandoujia.rpc.R.string.confirm_deleting_selected_history)
            .setCancelable(true)
            .setPositiveButton(getString(com.wandoujia.rpc.R.string.confirm).toUpperCase(), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Passes the action view current at the time of the click, which deleteSelected
                // finishes after sending the delete.
                deleteSelected(actionView);
              }
            }).setNegativeButton(getString(com.wandoujia.rpc.R.string.cancel).toUpperCase(), null).show();
        return true;
      }
      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Selection ending and starting are reported with true and false respectively, around
      // setting and clearing actionView.
      onSelectionChanged(true);
      actionView = null;
    }

    @Override
    public void onSelectionStarted(CheckSetActionModeView actionModeView) {
      onSelectionChanged(false);
      actionView = actionModeView;
    }
  };

  private void deleteSelected(CheckSetActionModeView actionView) {
    // Positions are read before the action mode is finished, since finishing ends the selection.
    List<Integer> selectedPositions = selectionState.getSelectedPositions();
    if (selectedPositions.isEmpty()) {
      return;
    }
    ArrayList<HistoryItem> items = new ArrayList<>();
    for (int position : selectedPositions) {
      // Entries whose card has no string 6 are left out of the server request but are still
      // removed from the list below.
      String url = CardUtils.getString(listModel.getCard(position), 6);
      if (TextUtils.isEmpty(url)) {
        continue;
      }
      items.add(new HistoryItem(url));
    }
    // Bound until the view is destroyed; on success event 1015 triggers a reload so the list
    // matches the server.
    historyService.deleteItems(items).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Void>() {
          @Override
          public void call(Void aVoid) {
            RxBus.getInstance().send(1015);
          }
        }, ProductionEnv.debuggingThrowableAction());
    actionView.finish();
    // remove from the end so earlier positions stay valid
    Collections.sort(selectedPositions);
    // With selected positions 5, 2 and 7, sorting gives 2, 5, 7 and removal runs 7, then 5, then
    // 2, so each index still points at the intended card.
    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
      getListModel().removeCard(selectedPositions.get(i));
    }
    getListModel().notifyDataChanged();
  }

  private void confirmClearHistory() {
    new SimpleMaterialDesignDialog.Builder(getContext()).setTitle(com.wandoujia.rpc.R.string.clear_history)
        .setMessage(com.wandoujia.rpc.R.string.confirm_clearing_history)
        .setCancelable(true)
        .setPositiveButton(getString(com.wandoujia.rpc.R.string.confirm).toUpperCase(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only the confirm button triggers the clear; the cancel button has no listener and
            // just dismisses the dialog.
            historyService.clearAll();
          }
        }).setNegativeButton(getString(com.wandoujia.rpc.R.string.cancel).toUpperCase(), null).show();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen ends any open multi-select, so a selection is not carried across a pause.
    if (selectionState.hasSelection()) {
      CheckSetActionModeView view = selectionCallback.getActionModeView();
      if (view != null) {
        view.finish();
      }
    }
  }

  /**
   * Declares the injection entry point for this fragment, matching the inject call made in
   * onAttach.
   */
  public interface Injector {

    void inject(UserHistoryFragment obj);
  }
}
