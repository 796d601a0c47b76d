/*
 * Shows the user's loved videos or loved snaplists as a paged network list. onCreate normalizes
 * sourceUrl and picks one LovedListStrategy, and from then on the strategy supplies the layouts,
 * the RxBus card type, page requests, dialog and menu titles, sharing and the server-side remove
 * and clear calls. Removal has three paths. The card overflow menu removes one card locally and
 * then on the server. Multi-select action mode collects media keys, sends one batch removal and
 * refreshes when it completes. The options menu clears everything. listEmpty is kept up to date by
 * a data observer and decides whether the options menu is inflated; pendingRefresh is set by RxBus
 * events and read once through consumePendingRefresh.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.alvatix.graph.api.type.FavoriteType;
import com.alvatix.mixed_list.fragment.MultiTabFragment;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.util.ProductionEnv;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.utils.NetworkUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.view.CheckSetActionModeView;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.support.v7.view.ActionMode;
import app.download.BaseViewHolder;
import app.download.CardMenuProvider;
import app.download.CardUtils;
import app.download.CardViewHolder;
import app.download.FavoriteApi;
import javax.inject.Inject;
import app.download.Injector;
import app.download.ListContract;
import app.download.ListModel;
import app.download.SelectableCardViewHolder;
import app.download.SelectionHost;
import app.download.SelectionManager;
import app.download.Snaplist;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

/**
 * Loved-items list screen that serves either loved videos or loved snaplists. The kind is chosen
 * once in onCreate from sourceUrl, and every difference between the two lists goes through
 * listStrategy.
 */
public class UserLovedFragment extends NetworkMixedListFragment implements ListContract.ListHost {
    /**
     * Filled by Injector in onAttach; both strategies call it, so requests must not start before
     * attachment.
     */
    @Inject
    public FavoriteApi favoriteApi;
    /**
     * Null until onCreate runs; getLayoutId, createViewHolder and the menu callbacks all
     * dereference it.
     */
    private LovedListStrategy listStrategy;
    /**
     * Kept so onDestroyView can unregister the same observer instance that onViewCreated
     * registered.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Set by the RxBus subscription and cleared by consumePendingRefresh, so several events before
     * one check yield a single refresh.
     */
    private boolean pendingRefresh;
    /**
     * Starts true so no options menu items are inflated until the observer first sees cards.
     */
    private boolean listEmpty = true;
    /**
     * Per-card popup menu with a share item (id b4) and a remove item (id an) whose title depends
     * on the strategy.
     */
    private CardMenuProvider.CardMenuCallback cardMenuCallback = new CardMenuProvider.CardMenuCallback() {
        @Override
        public void onCreateMenu(MenuInflater inflater, Menu menu) {
            MenuItem shareItem = menu.add(0, com.mobiu.downloader.R.id.b4, 0, com.wandoujia.rpc.R.string.share);
            MenuItem removeItem = menu.add(0, com.mobiu.downloader.R.id.an, 0,
                    UserLovedFragment.this.listStrategy.getRemoveTitle());
            MenuItemCompat.setShowAsAction(shareItem, MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItemCompat.setShowAsAction(removeItem, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        @Override
        public boolean onMenuItemClicked(int position, MenuItem item, View view, Card card) {
            // A card that no longer has an adapter position could remove the wrong card.
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            // A detached view means the card is no longer on screen, so the click is ignored and
            // reported as unhandled.
            if (!ViewCompat.isAttachedToWindow(view)) {
                return false;
            }
            // Ids other than an and b4 do nothing but still return true.
            int itemId = item.getItemId();
            if (itemId != com.mobiu.downloader.R.id.an) {
                if (itemId == com.mobiu.downloader.R.id.b4) {
                    UserLovedFragment.this.listStrategy.handleCardAction(card);
                }
            } else if (!NetworkUtil.isNetworkConnected(UserLovedFragment.this.getContext())) {
                Toast.makeText(UserLovedFragment.this.getContext(), com.wandoujia.rpc.R.string.no_network,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The card leaves the local list before the server call is made. The server result
                // is not awaited, and an error goes only to the debugging action, so the card is
                // not put back.
                UserLovedFragment.this.listModel.removeCard(position);
                if (UserLovedFragment.this.listModel.getCards() == null
                        || UserLovedFragment.this.listModel.getCards().isEmpty()) {
                    // Shows the empty view with id a02 once the last card is gone.
                    UserLovedFragment.this.showEmptyView(true, com.mobiu.downloader.R.id.a02);
                }
                // String field 6 of the card is used as the media key for the server removal.
                String mediaKey = CardUtils.getString(card, 6);
                if (TextUtils.isEmpty(mediaKey)) {
                    ProductionEnv.throwExceptForDebugging(new RuntimeException("Can't find media key"));
                }
                // The no-op subscriber exists only to start the request. Videos send a one-element
                // batch to removeFavorites; snaplists call removeSnaplist.
                UserLovedFragment.this.listStrategy.removeItem(mediaKey).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {}
                }, ProductionEnv.debuggingThrowableAction());
            }
            return true;
        }
    };
    /**
     * Shared by the action mode callback, deleteSelected, onPause and onDataLoaded. It holds the
     * positions checked during action mode.
     */
    private SelectionManager selection = new SelectionManager();
    /**
     * Links the selectable view holders to action mode. It disables swipe refresh and parent tab
     * paging while selecting and restores them when the mode ends.
     */
    private SelectionHost.SelectionCallback actionModeCallback = new SelectionHost.SelectionCallback() {
        // Non-null only between onSelectionStarted and onDestroyActionMode.
        private CheckSetActionModeView actionModeView;

        @Override
        public SelectionManager getSelectionState() {
            return UserLovedFragment.this.selection;
        }

        @Override
        public ListModel getListModel() {
            return UserLovedFragment.this.getListModel();
        }

        @Override
        public CheckSetActionModeView getActionModeView() {
            return actionModeView;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The single action button reuses id an, which onActionItemClicked checks for.
            MenuItem item = menu.add(0, com.mobiu.downloader.R.id.an, 0,
                    com.wandoujia.rpc.R.string.delete_all_uppercase);
            item.setIcon(com.wandoujia.rpc.R.drawable.ic_delete);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != com.mobiu.downloader.R.id.an) {
                return false;
            }
            // Deletion happens only after confirmation; the negative button has no listener, so it
            // just dismisses the dialog.
            new SimpleMaterialDesignDialog.Builder(UserLovedFragment.this.getContext())
                    .setTitle(UserLovedFragment.this.listStrategy.getDeleteSelectedTitle())
                    .setMessage(UserLovedFragment.this.listStrategy.getDeleteSelectedMessage())
                    .setCancelable(true)
                    .setPositiveButton(UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.confirm)
                    .toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads actionModeView when the dialog is confirmed, not when it was shown.
                    UserLovedFragment.this.deleteSelected(actionModeView);
                }
            }).setNegativeButton(UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.cancel).toUpperCase(),
                    null).show();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes each change made in onSelectionStarted.
            UserLovedFragment.this.setSwipeRefreshEnabled(true);
            Fragment parentFragment = UserLovedFragment.this.getParentFragment();
            // Paging and tab locking apply only when this fragment sits inside a MultiTabFragment.
            if (parentFragment != null && parentFragment instanceof MultiTabFragment) {
                MultiTabFragment fragment = (MultiTabFragment) parentFragment;
                fragment.setPagingEnabled(true);
                fragment.getTabHost().setAllTabEnabled(true);
            }
            actionModeView = null;
        }

        @Override
        public void onSelectionStarted(CheckSetActionModeView view) {
            // Swipe refresh and tab switching are turned off while positions are selected, because
            // a reload of page 0 would end the selection in onDataLoaded.
            UserLovedFragment.this.setSwipeRefreshEnabled(false);
            actionModeView = view;
            Fragment parentFragment = UserLovedFragment.this.getParentFragment();
            if (parentFragment != null && parentFragment instanceof MultiTabFragment) {
                MultiTabFragment fragment = (MultiTabFragment) parentFragment;
                fragment.setPagingEnabled(false);
                fragment.getTabHost().setAllTabEnabled(false);
            }
        }
    };

    public interface LovedFragmentHost {
        void bindFragment(UserLovedFragment userLovedFragment);
    }

    @Override
    public int getLayoutId() {
        // The strategy chooses the layout (q5 for videos, q4 for snaplists), so onCreate must have
        // run first.
        return listStrategy.getHeaderLayoutId();
    }

    @Override
    protected boolean consumePendingRefresh() {
        // Returns true once per flagged change and then resets. For example, three RxBus events
        // followed by two calls give true, then false.
        if (!this.pendingRefresh) {
            return false;
        }
        this.pendingRefresh = false;
        return true;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Caching is turned off here, so every load comes from the network.
        return false;
    }

    @Override
    protected int getPageSize() {
        // Passed to requestPage as the page size, so each request asks for 10 items after the
        // current cursor.
        return 10;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection must come before any strategy touches favoriteApi. setHasOptionsMenu makes
        // onCreateOptionsMenu run for this fragment.
        Injector.getComponent(context).inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Adds the leading slash so the switch matches either form. For example,
        // "list/self/loved/videos" becomes "/list/self/loved/videos" and selects the videos
        // strategy.
        if (!sourceUrl.startsWith("/")) {
            sourceUrl = "/" + sourceUrl;
        }
        switch (sourceUrl) {
            case "/list/self/loved/videos":
                listStrategy = new LovedVideosStrategy();
                break;
            case "/list/self/loved/snaplists":
                listStrategy = new LovedSnaplistsStrategy();
                break;
            default:
                // An unrecognized path is reported for debugging and then falls back to the videos
                // strategy.
                ProductionEnv.throwExceptForDebugging(new RuntimeException("Can't find url"));
                listStrategy = new LovedVideosStrategy();
                break;
        }
        // Reload the list on the next occasion when an item of this card type changes elsewhere.
        RxBus.getInstance().toObservable().filter(new Func1<RxBus.Event, Boolean>() {
            @Override
            public Boolean call(RxBus.Event event) {
                // Matches only events whose what equals the strategy's card type: 1016 for videos,
                // 1017 for snaplists.
                return event.what == UserLovedFragment.this.listStrategy.getCardType();
            }
        }).compose(bindToLifecycle()).compose(RxBus.OBSERVE_ON_MAIN_THREAD).subscribe(new Action1<RxBus.Event>() {
            @Override
            public void call(RxBus.Event event) {
                // Only flags the change; the reload waits until the flag is read through
                // consumePendingRefresh.
                UserLovedFragment.this.pendingRefresh = true;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {}
        });
    }

    @Override
    protected ListContract.ListHost getHost(Context context) {
        // The fragment is its own ListHost, so getItemId and createViewHolder below serve the
        // list.
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Registered per view, so it is unregistered in onDestroyView. Full changes and range
        // removals both recheck emptiness.
        listModel.registerDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyState();
            }

            // Rebuilds the options menu when the list switches between empty and non-empty.
            private void updateEmptyState() {
                List<Card> cards = UserLovedFragment.this.listModel.getCards();
                boolean empty;
                if (cards != null && !cards.isEmpty()) {
                    empty = false;
                } else {
                    empty = true;
                }
                // The menu is rebuilt only on a transition. Going from 3 cards to 0 sets listEmpty
                // and invalidates once; going from 3 to 2 does nothing.
                if (UserLovedFragment.this.listEmpty != empty) {
                    UserLovedFragment.this.listEmpty = empty;
                    UserLovedFragment.this.getActivity().invalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops callbacks after the view is gone and keeps observers from piling up
        // when the view is recreated.
        listModel.unregisterDataObserver(dataObserver);
    }

    @Override
    public Observable<ListPageResponse> createPageObservable(boolean useCache, int pageNumber) {
        // Both strategies ignore useCache and pageNumber and page only by cursor and page size.
        return listStrategy.requestPage(useCache, pageNumber, nextOffset, getPageSize());
    }

    @Override
    protected void onDataLoaded(List<Card> items, boolean hasMore, boolean cached, int pageNumber) {
        super.onDataLoaded(items, hasMore, cached, pageNumber);
        // A load of page 0 while selecting ends the action mode, because the selected positions
        // refer to the list before the load.
        if (pageNumber == 0 && this.selection.hasSelection()) {
            CheckSetActionModeView actionModeView = this.actionModeCallback.getActionModeView();
            if (actionModeView != null) {
                actionModeView.finish();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // With an empty list menu c is not inflated, so clear-all is not offered.
        if (this.listEmpty) {
            return;
        }
        menuInflater.inflate(com.mobiu.downloader.R.menu.c, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only id an (clear-all) is handled here; every other item goes to the superclass.
        if (menuItem.getItemId() != com.mobiu.downloader.R.id.an) {
            return super.onOptionsItemSelected(menuItem);
        }
        confirmClearAll();
        return true;
    }

    @Override
    public int getItemId(int position, Card card) {
        // Uses cardId as the item id, so ids stay tied to cards rather than to positions.
        return card.cardId;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(RxFragment rxFragment, ViewGroup viewGroup, int viewType,
            ListModel model) {
        BaseViewHolder viewHolder = null;
        View view;
        // View type 1 gets layout ed with a plain CardViewHolder. Types 15 and 16 get the
        // strategy's item layout with a SelectableCardViewHolder wired to both callbacks. Any
        // other type is reported and falls back to layout db.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(com.mobiu.downloader.R.layout.ed, viewGroup, false);
                break;
            case 15:
            case 16:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(listStrategy.getItemLayoutId(), viewGroup, false);
                viewHolder = new SelectableCardViewHolder(this, view, this, this.cardMenuCallback, this.actionModeCallback);
                break;
            default:
                ProductionEnv.throwExceptForDebugging(new RuntimeException("unknown card type"));
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(com.mobiu.downloader.R.layout.db, viewGroup, false);
                break;
        }
        // Covers every type except 15 and 16, which already created a selectable holder.
        if (viewHolder == null) {
            viewHolder = new CardViewHolder(this, view, this);
        }
        viewHolder.initView(viewType, view);
        return viewHolder;
    }

    /**
     * Sends one batch removal for the selected cards' media keys, ends action mode, removes the
     * cards locally, and reloads from the server once the removal completes.
     */
    private void deleteSelected(CheckSetActionModeView checkSetActionModeView) {
        List<Integer> positions = this.selection.getSelectedPositions();
        if (positions.isEmpty()) {
            return;
        }
        List<String> mediaKeys = new ArrayList<>();
        for (Integer position : positions) {
            String mediaKey = CardUtils.getString(listModel.getCard(position.intValue()), 6);
            // Cards without a media key are left out of the server request but are still removed
            // locally below.
            if (TextUtils.isEmpty(mediaKey)) {
                continue;
            }
            mediaKeys.add(mediaKey);
        }
        // Bound until DESTROY_VIEW, so a late completion cannot refresh a destroyed view. Only
        // successful completion triggers refresh(true); an error goes to the debugging action.
        this.listStrategy.removeItems(mediaKeys).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), ProductionEnv.debuggingThrowableAction(), new Action0() {
            @Override
            public void call() {
                UserLovedFragment.this.refresh(true);
            }
        });
        checkSetActionModeView.finish();
        // Remove from the highest position down so the remaining positions stay valid.
        Collections.sort(positions);
        // For example, selected positions [5, 2, 7] sort to [2, 5, 7] and are removed as 7, 5, 2.
        for (int i = positions.size() - 1; i >= 0; i--) {
            getListModel().removeCard(positions.get(i).intValue());
        }
        // One notification after all removals lets the data observer recheck emptiness once.
        getListModel().notifyDataChanged();
    }

    private void confirmClearAll() {
        new SimpleMaterialDesignDialog.Builder(getContext()).setTitle(this.listStrategy.getClearTitle())
                .setMessage(this.listStrategy.getClearConfirmMessage()).setCancelable(true)
                .setPositiveButton(getString(com.wandoujia.rpc.R.string.confirm).toUpperCase(),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the server-side clear without waiting for it, then empties the local
                // list.
                UserLovedFragment.this.listStrategy.clearAll();
                UserLovedFragment.this.listModel.setCards(null);
                if (UserLovedFragment.this.listModel.getCards() == null
                        || UserLovedFragment.this.listModel.getCards().isEmpty()) {
                    UserLovedFragment.this.showEmptyView(true, com.mobiu.downloader.R.id.a02);
                }
            }
        }).setNegativeButton(getString(com.wandoujia.rpc.R.string.cancel).toUpperCase(), null).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any ongoing selection.
        if (this.selection.hasSelection()) {
            CheckSetActionModeView actionModeView = this.actionModeCallback.getActionModeView();
            if (actionModeView != null) {
                actionModeView.finish();
            }
        }
    }

    /**
     * Videos variant: card type 1016, layouts e4 and q5, video endpoints of favoriteApi, and
     * sharing through an action intent.
     */
    class LovedVideosStrategy implements LovedListStrategy {
        private LovedVideosStrategy() {}

        @Override
        public int getItemLayoutId() {
            return com.mobiu.downloader.R.layout.e4;
        }

        @Override
        public int getCardType() {
            return 1016;
        }

        @Override
        public int getHeaderLayoutId() {
            return com.mobiu.downloader.R.layout.q5;
        }

        @Override
        public Observable<ListPageResponse> requestPage(boolean useCache, int pageNumber, String offset, int pageSize) {
            return UserLovedFragment.this.favoriteApi.requestLovedVideos(offset, pageSize);
        }

        @Override
        public String getRemoveTitle() {
            return UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.remove_from_loved_videos);
        }

        @Override
        public String getClearTitle() {
            return UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.clear_your_loved_videos);
        }

        @Override
        public String getClearConfirmMessage() {
            return UserLovedFragment.this.getString(
                    com.wandoujia.rpc.R.string.confirm_clearing_loved_videos);
        }

        @Override
        public void handleCardAction(Card card) {
            // Wraps the card's action string as the data of a share intent and passes it to
            // handleCardIntent.
            Intent intent = new Intent("alvatix.intent.action.SHARE");
            intent.setData(Uri.parse(card.action));
            UserLovedFragment.this.handleCardIntent(UserLovedFragment.this.getContext(), card, intent);
        }

        @Override
        public Observable<Void> removeItem(String mediaKey) {
            // Single removal reuses the batch endpoint with a one-key list.
            return removeItems(Collections.singletonList(mediaKey));
        }

        @Override
        public Observable<Void> removeItems(List<String> list) {
            return UserLovedFragment.this.favoriteApi.removeFavorites(FavoriteType.Video, list);
        }

        @Override
        public void clearAll() {
            UserLovedFragment.this.favoriteApi.clearLovedVideos();
        }

        @Override
        public String getDeleteSelectedTitle() {
            return UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.delete_selected_videos);
        }

        @Override
        public String getDeleteSelectedMessage() {
            return UserLovedFragment.this.getString(
                    com.wandoujia.rpc.R.string.confirm_deleting_selected_videos);
        }
    }

    /**
     * Snaplists variant: card type 1017, layouts q4 and fm, snaplist endpoints of favoriteApi, and
     * sharing through the share helper.
     */
    class LovedSnaplistsStrategy implements LovedListStrategy {
        private LovedSnaplistsStrategy() {}

        @Override
        public int getCardType() {
            return 1017;
        }

        @Override
        public int getHeaderLayoutId() {
            return com.mobiu.downloader.R.layout.q4;
        }

        @Override
        public int getItemLayoutId() {
            return com.mobiu.downloader.R.layout.fm;
        }

        @Override
        public Observable<ListPageResponse> requestPage(boolean useCache, int pageNumber, String offset, int pageSize) {
            return UserLovedFragment.this.favoriteApi.requestLovedSnaplists(offset, pageSize);
        }

        @Override
        public String getRemoveTitle() {
            return UserLovedFragment.this.getString(
                    com.wandoujia.rpc.R.string.remove_from_loved_snaplists);
        }

        @Override
        public String getClearTitle() {
            return UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.clear_your_loved_snaplists);
        }

        @Override
        public String getClearConfirmMessage() {
            return UserLovedFragment.this.getString(
                    com.wandoujia.rpc.R.string.confirm_clearing_loved_snaplists);
        }

        @Override
        public void handleCardAction(Card card) {
            try {
                // The snaplist id comes from the data Uri's
                // "id" query parameter, and the other fields come from intent extras.
                Intent parseUri = Intent.parseUri(card.action, Intent.URI_INTENT_SCHEME);
                Uri data = parseUri.getData();
                Snaplist snaplist = new Snaplist();
                snaplist.setId(data.getQueryParameter("id"));
                snaplist.setCreatorId(parseUri.getStringExtra("creatorId"));
                snaplist.setTitle(parseUri.getStringExtra("title"));
                snaplist.setCoverUrl(parseUri.getStringExtra("cover_url"));
                snaplist.setPos(parseUri.getStringExtra("pos"));
                UserLovedFragment.this.getShareHelper().shareSnaplist(UserLovedFragment.this.getActivity(), snaplist);
            } catch (URISyntaxException e) {
                ProductionEnv.throwExceptForDebugging(e);
            }
        }

        @Override
        public Observable<Void> removeItem(String mediaKey) {
            // Single removal goes through removeSnaplist with only the media key set, while batch
            // removal uses removeFavorites with FavoriteType.Playlist.
            Snaplist snaplist = new Snaplist();
            snaplist.setMediaKey(mediaKey);
            return UserLovedFragment.this.favoriteApi.removeSnaplist(snaplist);
        }

        @Override
        public Observable<Void> removeItems(List<String> list) {
            return UserLovedFragment.this.favoriteApi.removeFavorites(FavoriteType.Playlist, list);
        }

        @Override
        public void clearAll() {
            UserLovedFragment.this.favoriteApi.clearLovedSnaplists();
        }

        @Override
        public String getDeleteSelectedTitle() {
            return UserLovedFragment.this.getString(com.wandoujia.rpc.R.string.delete_selected_snaplists);
        }

        @Override
        public String getDeleteSelectedMessage() {
            return UserLovedFragment.this.getString(
                    com.wandoujia.rpc.R.string.confirm_deleting_selected_snaplists);
        }
    }

    /**
     * Holds every difference between the two loved lists; each implementation resolves its strings
     * and calls through the enclosing fragment.
     */
    interface LovedListStrategy {
        void clearAll();

        String getClearConfirmMessage();

        String getClearTitle();

        int getCardType();

        String getDeleteSelectedMessage();

        String getDeleteSelectedTitle();

        int getHeaderLayoutId();

        int getItemLayoutId();

        String getRemoveTitle();

        void handleCardAction(Card card);

        Observable<Void> removeItem(String mediaKey);

        Observable<Void> removeItems(List<String> list);

        Observable<ListPageResponse> requestPage(boolean useCache, int pageNumber, String offset, int pageSize);
    }
}
