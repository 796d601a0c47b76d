/*
 * Loads a playlist's rows off the main thread, wraps them as MediaItems and hands them to the
 * inner Adapter, whose rows report taps and long presses to rowCallback. Selection state lives in
 * the shared SelectionManager: the adapter reads it when binding, the callback toggles it, and the
 * action mode from startSelection enables it and resets it on exit. Subclasses change what is
 * shown by overriding query. Sort, refresh and library events all end in reload, and the bus
 * subscription lasts from attach to detach.
 */
package com.alvatix.playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.share.GenericFileProvider;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl.ShareType;
import com.alvatix.util.ProductionEnv;
import com.mobiu.downloader.R;
import com.phoenix.view.CommonViewPager;
import com.wandoujia.base.utils.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.download.BaseMediaViewHolder;
import app.download.DataManager;
import app.download.IntentHandler;
import app.download.IoScheduler;
import app.download.MediaDetail;
import app.download.MediaItem;
import app.download.MediaItemProvider;
import app.download.MediaMenuActions;
import app.download.SelectionManager;
import app.download.SqlListViewInjector;

import javax.inject.Provider;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The page of one playlist in My files: its media, newest first unless sorted otherwise. A tap
 * opens the file; a long press starts multi-select, whose action bar deletes, adds to or removes
 * from the playlist, and shares. It reloads when the library tells of a change (RxBus 9).
 */
public class ListView extends SqlListView {
    /**
     * A negative id makes the bus filter accept every event; DownloadListView passes -1.
     */
    protected final long playlistId;
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final Adapter adapter = new Adapter();
    private final SelectionManager multiSelector = new SelectionManager();
    /**
     * Kept between reloads so that a bus-triggered reload keeps the user's chosen order.
     */
    private int sortOption = DataManager.SORT_DATE_DESC;
    /**
     * Both are null until setPagerAndStrip is called; until then setPagingEnabled does nothing to
     * them.
     */
    private ViewPager pager;
    private View strip;
    /**
     * Non-null exactly while multi-select is active; startSelection checks it to refuse a second
     * action mode.
     */
    private ActionMode actionMode;
    private Subscription busSubscription;

    public ListView(Context context, long playlistId) {
        super(context);
        this.playlistId = playlistId;
        // Injection must come before reload below, because query reads dataSource. The provider
        // resolves the DataManager from this view's context on each get.
        SqlListViewInjector.create(new Provider<DataManager>() {
            @Override
            public DataManager get() {
                return DataManager.getInstance(getContext());
            }
        }).injectMembers(this);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the list so it draws on top of it; reload makes it visible only when the
        // query returns no rows.
        emptyView = new TextView(context);
        emptyView.setText(com.wandoujia.rpc.R.string.my_things_empty);
        emptyView.setGravity(Gravity.CENTER);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This runs in the constructor, so a subclass's overridden query is already in effect for
        // the first load.
        reload();
    }

    public SelectionManager getMultiSelector() {
        return multiSelector;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setPagerAndStrip(ViewPager pager, View strip) {
        this.pager = pager;
        this.strip = strip;
    }

    /** The rows of this page, in the given sort order (DataManager.SORT_*). */
    protected List<MediaDetail> query(DataManager dataManager, int sort) {
        // Passes null as the second argument. Subclasses replace this whole query, as the
        // Downloads page does with a folder query.
        return dataManager.queryPlaylist(playlistId, null, sort);
    }

    public void reload() {
        // The query runs on IoScheduler and the result is delivered on the main thread, where the
        // adapter and empty view may be touched.
        Observable.fromCallable(new Callable<List<MediaDetail>>() {
            @Override
            public List<MediaDetail> call() {
                return query(dataSource, sortOption);
            }
        }).subscribeOn(IoScheduler.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaDetail>>() {
                    @Override
                    public void call(List<MediaDetail> details) {
                        List<MediaItem> items = new ArrayList<>();
                        for (MediaDetail detail : details) {
                            // Each row is tagged with this page's playlistId.
                            items.add(new MediaItem(playlistId, detail));
                        }
                        // setItems also clears the selection, since selected positions would
                        // otherwise point into the old list.
                        adapter.setItems(items);
                        emptyView.setVisibility(items.isEmpty() ? VISIBLE : GONE);
                    }
                }, ProductionEnv.debuggingThrowableAction());
    }

    /** Scans the download folders again, then reloads. */
    public void refresh() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The count returned by the scan is ignored; only completion matters, after which
                // reload reads the updated library.
                return PhoenixApplication.getMediaScanner().scanNow(null);
            }
        }).subscribeOn(IoScheduler.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer found) {
                        reload();
                    }
                }, ProductionEnv.debuggingThrowableAction());
    }

    /** 0 date descending, 1 date ascending, 2 name descending, 3 name ascending. */
    public void sort(int option) {
        // Stored before reloading so that later reloads, including those from bus events, keep
        // this order.
        sortOption = option;
        reload();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new subscription is made on each attach and released in onDetachedFromWindow, so a
        // detached page stops reloading.
        busSubscription = RxBus.getInstance().filter(9)
                .filter(new Func1<RxBus.Event, Boolean>() {
                    @Override
                    public Boolean call(RxBus.Event event) {
                        // An event passes if obj1 is Long.MAX_VALUE or this playlist's id, or if
                        // this page's id is negative. For example, the Downloads page (-1) reloads
                        // on every such event.
                        return Long.valueOf(Long.MAX_VALUE).equals(event.obj1)
                                || Long.valueOf(playlistId).equals(event.obj1) || playlistId < 0;
                    }
                })
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        reload();
                    }
                }, ProductionEnv.debuggingThrowableAction());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Null when the view is detached without ever having been attached.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    /** Multi-select with the playlist menu; paging stops until it ends. */
    public void startSelection() {
        // Nothing happens if a selection is already running or the context cannot host a support
        // action mode.
        if (actionMode != null || !(getContext() instanceof AppCompatActivity)) {
            return;
        }
        multiSelector.setSelectable(true);
        // Paging is turned off and the strip hidden, so a swipe cannot move to another page
        // mid-selection.
        setPagingEnabled(false);
        actionMode = ((AppCompatActivity) getContext()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MediaMenuActions.addDeleteMenuItem(menu);
                // The favourites playlist offers removal; every other playlist offers adding to a
                // playlist.
                if (playlistId == DefaultPlaylist.FAVORITE_AUDIOS.getId()) {
                    MediaMenuActions.addRemoveFromPlaylistMenuItem(menu);
                } else {
                    MediaMenuActions.addAddToPlaylistMenuItem(menu);
                }
                MediaMenuActions.addShareMenuItem(menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu built in onCreateActionMode never needs updating.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // MediaMenuActions gets the first chance, and share is handled here only if it
                // declined. Any handled item ends the action mode.
                boolean handled = MediaMenuActions.handleMenuItemClick(ListView.this, item);
                if (!handled && item.getItemId() == R.id.menu_share) {
                    shareSelected();
                    handled = true;
                }
                if (handled) {
                    mode.finish();
                }
                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing actionMode allows the next startSelection, and the full rebind removes
                // the selected look from every row.
                actionMode = null;
                multiSelector.setSelectable(false);
                setPagingEnabled(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setPagingEnabled(boolean enabled) {
        // Only a CommonViewPager can be locked; any other pager keeps swiping.
        if (pager instanceof CommonViewPager) {
            ((CommonViewPager) pager).setPagingEnabled(enabled);
        }
        if (strip != null) {
            strip.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /** Shares the selected files, or all of them with nothing selected. */
    protected void shareSelected() {
        List<Integer> positions = multiSelector.getSelectedPositions();
        // With nothing selected, every position in the adapter is shared.
        if (positions.isEmpty()) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                positions.add(i);
            }
        }
        // Exactly one position takes the popup path, provided the item has a detail and the
        // context is an Activity. Otherwise it falls through to the multi-file send below, even
        // for a single file.
        MediaItem one = positions.size() == 1 ? adapter.getItem(positions.get(0)) : null;
        if (one != null && one.getDetail() != null && getContext() instanceof android.app.Activity) {
            // One file: the share popup of that file (its apps, copy link, send video).
            MediaDetail detail = one.getDetail();
            SharePopupFragment.showLocalMedia((android.app.Activity) getContext(), detail.getFilePath(), detail.getUrl(),
                    detail.getTitle(), detail.getMediaType() == MediaDetail.TYPE_AUDIO ? ShareType.TYPE_AUDIO
                            : ShareType.TYPE_VIDEO, (int) (detail.getDuration() * 1000), "my_files");
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (int position : positions) {
            MediaItem item = adapter.getItem(position);
            // Items without a path are skipped. File paths become content URIs through
            // GenericFileProvider so that receivers can read them under the grant flag.
            if (item != null && item.getPath() != null) {
                uris.add(GenericFileProvider.getContentUri(getContext(), Uri.fromFile(new File(item.getPath()))));
            }
        }
        // If no files yield a URI, no chooser is shown at all.
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, getContext().getString(com.wandoujia.rpc.R.string.share)));
    }

    public class Adapter extends RecyclerView.Adapter<BaseMediaViewHolder> implements MediaItemProvider {
        /**
         * Starts as an empty list until the first reload delivers rows.
         */
        private List<MediaItem> items = Collections.emptyList();

        void setItems(List<MediaItem> items) {
            this.items = items;
            multiSelector.clearSelections();
            notifyDataSetChanged();
        }

        @Override
        public MediaItem getItem(int position) {
            // An out-of-range position gives null rather than throwing, and the callers here check
            // for null.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public BaseMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return BaseMediaViewHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.g3, parent, false),
                    rowCallback, true, multiSelector);
        }

        @Override
        public void onBindViewHolder(BaseMediaViewHolder holder, int position) {
            // Selection is looked up by position and item id, so after setItems clears it, every
            // row binds unselected.
            holder.bind(items.get(position), multiSelector.isSelected(position, holder.getItemId()));
        }
    }

    private final BaseMediaViewHolder.Callback rowCallback = new BaseMediaViewHolder.Callback() {
        @Override
        public void onItemClick(BaseMediaViewHolder holder, MediaItem item) {
            // While selecting, a tap toggles the row instead of opening the file.
            if (multiSelector.isSelectable()) {
                multiSelector.toggleSelection(holder);
            } else if (item != null) {
                IntentHandler.openFile(getContext(), item.getPath(), false);
            }
        }

        @Override
        public void onItemLongClick(BaseMediaViewHolder holder, MediaItem item) {
            // If a selection is already active, startSelection returns at once and the long press
            // just toggles this row.
            startSelection();
            multiSelector.toggleSelection(holder);
        }
    };
}
