/*
 * A screen that lists downloaded audio and video items as one merged list, lets the user select
 * rows and delete them, and offers a sort submenu. onCreate binds the views, injects dataManager,
 * installs the adapter and calls subscribeToRefresh. That method loads the list once and reloads
 * it on matching bus events. Each result is handed to the adapter on the main thread, which then
 * toggles the empty view and the sort menu. Row holders report the selected count through the
 * shared SelectionListener, which enables the delete button. The sort menu is shown only when the
 * list has items and nothing is selected.
 */
package com.alvatix.premium.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.TextUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.download.AppComponent;
import app.download.BaseViewHolder2;
import app.download.DataManager;
import app.download.ImageLoader2;
import javax.inject.Inject;
import app.download.Injector;
import app.download.MediaDetail;
import app.download.MediaItem;
import app.download.MediaMenuActions;
import app.download.MediaQueryResult;
import app.download.PlaylistConverter;
import app.download.SelectionManager;
import app.download.StatValueFormatter;
import app.download.StatsReporter;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class CleanDownLoadActivity extends BaseSwipeBackActivity {

    @BindView(R.id.jk)
    TextView mDeleteTv;
    @BindView(R.id.ji)
    View mLoadingView;
    @BindView(R.id.jj)
    RecyclerView mRecyclerView;

    /**
     * Filled by inject in onCreate, which runs before subscribeToRefresh, because loadItems
     * queries through it immediately.
     */
    @Inject
    public DataManager dataManager;

    private CleanAdapter adapter;
    /**
     * Holds the list query and the bus subscription. clear() unsubscribes them but keeps the
     * composite usable, so subscribeToRefresh can add new ones afterwards.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private View emptyView;
    /**
     * Stays null until onCreateOptionsMenu runs, and a load can finish before that, so addSortMenu
     * and removeSortMenu both accept null.
     */
    private Menu optionsMenu;

    /**
     * Receives the total selected count from row holders. Any selection enables delete and removes
     * sorting, because sortBy clears selections. A count of zero disables delete and restores the
     * sort submenu.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            mDeleteTv.setEnabled(count > 0);
            if (count > 0) {
                removeSortMenu(optionsMenu);
            } else {
                addSortMenu(optionsMenu);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        // Fills the @BindView fields and wires the delete click, so the views exist before the
        // adapter and the empty state use them.
        ButterKnife.bind(this);
        ((AppComponent) Injector.getComponent(getApplicationContext())).inject(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CleanAdapter(selectionListener);
        mRecyclerView.setAdapter(adapter);

        subscribeToRefresh();
    }

    @OnClick(R.id.jk)
    void onDeleteClickListener(View v) {
        // The dialog gets the currently selected adapter positions plus the adapter itself. The
        // callback only reports the deleted byte total, formatted, and the file count under the
        // "clean_download" key.
        MediaMenuActions.showDeleteConfirmDialog(v.getContext(), adapter.getSelectedPositions(), adapter, new MediaMenuActions.OnDeleteListener() {
            @Override
            public void onDelete(long totalFileSize, int deletedFileCount) {
                StatsReporter.reportDeletion("clean_download", StatValueFormatter.formatSize(totalFileSize), deletedFileCount);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(com.wandoujia.rpc.R.string.clean_down_title);
        }
        // The load may already have finished when the menu is created, so the submenu is decided
        // from the adapter's current contents. A null adapter counts as empty.
        optionsMenu = menu;
        if (adapter == null || adapter.isEmpty()) {
            removeSortMenu(menu);
        } else {
            addSortMenu(menu);
        }

        return true;
    }

    /**
     * Idempotent: it returns when there is no menu yet or the submenu already exists. This matters
     * because selection changes and every load call it repeatedly. The four entries map to sort
     * types in onOptionsItemSelected, and the submenu icon is always shown in the action bar.
     */
    private void addSortMenu(Menu menu) {
        if (menu == null || menu.findItem(R.id.ba) != null) {
            return;
        }
        SubMenu subMenuSort = menu.addSubMenu(Menu.NONE,
                R.id.ba, Menu.NONE, com.wandoujia.rpc.R.string.menu_sort_playlist_title);
        subMenuSort.setIcon(com.wandoujia.rpc.R.drawable.ic_sort);
        subMenuSort.add(Menu.NONE, R.id.b7, Menu.NONE, com.wandoujia.rpc.R.string.sort_by_file_size_asc);
        subMenuSort.add(Menu.NONE, R.id.b8, Menu.NONE, com.wandoujia.rpc.R.string.sort_by_file_size_desc);
        subMenuSort.add(Menu.NONE, R.id.b5, Menu.NONE, com.wandoujia.rpc.R.string.sort_by_date_asc);
        subMenuSort.add(Menu.NONE, R.id.b6, Menu.NONE, com.wandoujia.rpc.R.string.sort_by_date_desc);
        MenuItemCompat.setShowAsAction(subMenuSort.getItem(),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Also idempotent, returning when there is no menu or no submenu to remove.
     */
    private void removeSortMenu(Menu menu) {
        if (menu == null || menu.findItem(R.id.ba) == null) {
            return;
        }
        menu.removeItem(R.id.ba);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps each entry to a sort type: b7→0 size ascending, b8→1 size descending, b5→2 date
        // ascending, b6→3 date descending. Every item, sort or not, is still passed to super.
        final int id = item.getItemId();
        if (id == R.id.b7) {
            adapter.sortBy(0);
        } else if (id == R.id.b8) {
            adapter.sortBy(1);
        } else if (id == R.id.b5) {
            adapter.sortBy(2);
        } else if (id == R.id.b6) {
            adapter.sortBy(3);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the load and the bus stream so that no callback touches the views after
        // destruction.
        clearSubscriptions();
    }

    private void subscribeToRefresh() {
        // Drops any earlier subscriptions before adding new ones, so only one bus listener is
        // active at a time.
        clearSubscriptions();
        loadItems();

        // Reload on bus events for the audio or video playlist
        subscriptions.add(RxBus.getInstance()
                .filter(9)
                .filter(new Func1<RxBus.Event, Boolean>() {
                    @Override
                    public Boolean call(RxBus.Event event) {
                        // Only events whose obj1 is a Long pass. Long.MAX_VALUE passes
                        // unconditionally, and other ids pass only if they match the all-audio or
                        // all-video default playlist.
                        if (!(event.obj1 instanceof Long)) {
                            return false;
                        }
                        Long playlistId = (Long) event.obj1;
                        if (Long.MAX_VALUE == playlistId) {
                            return true;
                        }

                        return DefaultPlaylist.ALL_AUDIOS.getId() == playlistId
                                || DefaultPlaylist.ALL_VIDEOS.getId() == playlistId;
                    }
                })
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(RxBus.OBSERVE_ON_DB)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        // The 100 ms debounce collapses a burst of matching events into one reload
                        // after the last event. Each reload adds another query subscription to the
                        // same composite.
                        loadItems();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable th) {
                        // After an error this subscriber receives no further events, so bus-driven
                        // reloads stop for the life of the screen.
                        ProductionEnv.throwExceptForDebugging(th);
                    }
                }));
    }

    /**
     * Both directory filters are read from Config.downloadDirNames, indexed by the content type's
     * ordinal. The query results for the two default playlists are merged and converted before the
     * switch to the main thread, since the adapter and views may only be touched there.
     */
    private void loadItems() {
        String audioFilter = Config.downloadDirNames[Config.ContentDir.AUDIO.ordinal()];
        String videoFilter = Config.downloadDirNames[Config.ContentDir.VIDEO.ordinal()];

        subscriptions.add(dataManager.queryPlaylistMedia(DefaultPlaylist.ALL_AUDIOS.getId(),
                DefaultPlaylist.ALL_VIDEOS.getId(), audioFilter, videoFilter)
                .map(new Func1<MediaQueryResult, List<MediaItem>>() {
                    @Override
                    public List<MediaItem> call(MediaQueryResult mediaQueryResult) {
                        return PlaylistConverter.toMediaItems(
                                PlaylistConverter.mergePlaylists(mediaQueryResult));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaItem>>() {
                    @Override
                    public void call(List<MediaItem> mediaItems) {
                        // setItems replaces the list and clears selections. Only after that does
                        // the empty check reflect the new data.
                        adapter.setItems(mediaItems);
                        setEmptyState(adapter.isEmpty());
                        if (adapter.isEmpty()) {
                            removeSortMenu(optionsMenu);
                        } else {
                            addSortMenu(optionsMenu);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // setEmptyState is not called on failure, so the loading view stays
                        // visible.
                        if (adapter.isEmpty()) {
                            removeSortMenu(optionsMenu);
                        }
                        ProductionEnv.throwExceptForDebugging(throwable);
                    }
                }));
    }

    private void clearSubscriptions() {
        subscriptions.clear();
    }

    /**
     * Hides the loading view in both branches. The ViewStub can be inflated only once, after which
     * it is gone from the hierarchy, so the inflated view is cached in emptyView and reused.
     */
    private void setEmptyState(boolean empty) {
        mLoadingView.setVisibility(View.GONE);
        if (empty) {
            if (emptyView == null) {
                emptyView = ((ViewStub) findViewById(R.id.jh)).inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mDeleteTv.setVisibility(View.GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    public interface SelectionListener {
        void onCountChanged(int count);
    }

    /**
     * Also serves as its own Comparator. compare reads sortType, which is why sortBy assigns the
     * field before sorting.
     */
    public static class CleanAdapter extends RecyclerView.Adapter<CleanViewHolder> implements Comparator<MediaItem> {
        private SelectionManager selectionManager = new SelectionManager();
        private SelectionListener selectionListener;
        /**
         * Stays null until the first setItems. getItemCount and getItem treat null as an empty
         * list.
         */
        private List<MediaItem> items;
        private int sortType;

        public CleanAdapter(SelectionListener selectionListener) {
            this.selectionManager.setSelectable(true);
            this.selectionListener = selectionListener;
        }

        public List<Integer> getSelectedPositions() {
            return selectionManager.getSelectedPositions();
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            // Selections are positions, and they would point at the wrong rows of a new list.
            selectionManager.clearSelections();
            notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return getItemCount() <= 0;
        }

        @Override
        public CleanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.g3, parent, false);
            // Every holder shares the adapter's one SelectionManager and listener, so a toggle in
            // any row changes the single selection count.
            CleanViewHolder cleanViewHolder = new CleanViewHolder(view,
                    selectionManager, selectionListener);
            return cleanViewHolder;
        }

        @Override
        public void onBindViewHolder(CleanViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Returns null rather than throwing for a missing list or a bad index. For example, with
         * three items, getItem(3) and getItem(-1) both return null.
         */
        public MediaItem getItem(int i) {
            if (items == null) {
                return null;
            }
            if (i < 0 || i >= items.size()) {
                return null;
            }
            return items.get(i);
        }

        // 0: size ascending, 1: size descending, 2: date ascending, 3: date descending
        public void sortBy(int sortType) {
            // Collections.sort is stable, so items that compare equal keep their previous relative
            // order. Selections are cleared because the positions now refer to different items.
            this.sortType = sortType;
            Collections.sort(items, this);
            selectionManager.clearSelections();
            notifyDataSetChanged();
        }

        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            final MediaDetail lhsItem = lhs.getMedia();
            final MediaDetail rhsItem = rhs.getMedia();
            // Items without media sort after items with media and compare as equal to each other.
            if (lhsItem == null || rhsItem == null) {
                return lhsItem == rhsItem ? 0 : (lhsItem == null ? 1 : -1);
            }
            switch (sortType) {
                case 0:
                case 1:
                    if (lhsItem.getFileSize() == rhsItem.getFileSize()) {
                        return 0;
                    } else if (lhsItem.getFileSize() > rhsItem.getFileSize()) {
                        return sortType == 0 ? 1 : -1;
                    } else {
                        return sortType == 0 ? -1 : 1;
                    }
                case 2:
                case 3:
                    long lhsTime = lhsItem.getDate().getTime();
                    long rhsTime = rhsItem.getDate().getTime();

                    if (lhsTime == rhsTime) {
                        return 0;
                    } else if (lhsTime > rhsTime) {
                        return sortType == 2 ? 1 : -1;
                    } else {
                        return sortType == 2 ? -1 : 1;
                    }
                default:
                    return 0;
            }
        }
    }

    /**
     * Row holder for one media item. Its views are bound by ButterKnife in the constructor, and
     * its selection state is kept in the shared SelectionManager.
     */
    static class CleanViewHolder extends BaseViewHolder2 {

        private SelectionListener selectionListener;
        private SelectionManager selectionManager;

        @BindView(R.id.ki)
        ImageView coverImg;
        @BindView(R.id.pn)
        TextView durationTv;
        @BindView(R.id.rx)
        ImageView checkedImg;
        @BindView(com.wandoujia.rpc.R.id.title)
        TextView titleTv;
        @BindView(R.id.ti)
        TextView fileSizeTv;
        @BindView(R.id.th)
        View clickView;

        public CleanViewHolder(View itemView, SelectionManager selectionManager,
                               SelectionListener listener) {
            super(itemView, selectionManager);
            this.selectionManager = selectionManager;
            ButterKnife.bind(this, itemView);
            selectionListener = listener;
        }

        public void bind(MediaItem item) {

            // The listener is set again on each bind because holders are recycled for other
            // positions. It toggles the selection for this holder, not for a captured item.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionManager.toggleSelection(CleanViewHolder.this);
                }
            });

            bindMedia(item.getMedia());
            // Selection is looked up by adapter position and item id. Through updateSelectedState,
            // every bind also pushes the current count to the activity.
            updateSelectedState(selectionManager.isSelected(getAdapterPosition(), getItemId()));
        }

        /**
         * Keeps the check mark, the selected background and the reported count in step whenever
         * the activated flag is set.
         */
        @Override
        public void setActivated(boolean activated) {
            super.setActivated(activated);
            updateSelectedState(activated);
        }

        /**
         * Reports the total number of selected positions, not the change, so the listener can act
         * directly on zero versus nonzero.
         */
        private void updateSelectedState(boolean activated) {
            clickView.setSelected(activated);
            checkedImg.setVisibility(activated ? View.VISIBLE : View.GONE);

            if (selectionListener != null) {
                selectionListener.onCountChanged(selectionManager.getSelectedPositions().size());
            }
        }

        private void bindMedia(MediaDetail media) {
            // With no media the row's views are left as they are.
            if (media == null) {
                return;
            }

            // The duration is treated as seconds and converted to milliseconds, for example 95
            // becomes 95 000. Zero or negative values, or an empty formatted string, hide the
            // duration view.
            long durationMs = media.getDuration() * 1000L;
            String duration = durationMs > 0 ? TextUtil.formatTimeMillis(durationMs) : null;
            if (TextUtils.isEmpty(duration)) {
                durationTv.setVisibility(View.GONE);
            } else {
                durationTv.setText(duration);
                durationTv.setVisibility(View.VISIBLE);
            }

            titleTv.setText(media.getTitle());
            fileSizeTv.setText(TextUtil.formatSizeInfo(media.getFileSize()));

            // Load cover
            if (2 == media.getMediaType()) {
                loadVideoCover(media);
            } else {
                loadCover(media);
            }
        }

        /**
         * Prefers the thumbnail URL and falls back to a cover read from the local file. Both use
         * the same placeholder drawable.
         */
        private void loadCover(MediaDetail media) {
            final String thumbUrl = media.getThumbnailUrl();
            if (!TextUtils.isEmpty(thumbUrl)) {
                ImageLoader2.loadUrl(coverImg, thumbUrl,
                        R.drawable.zq);
            } else {
                ImageLoader2.loadLocalCover(coverImg, media.getLocalPath(),
                        R.drawable.zq);
            }
        }

        /**
         * Tries the cover URL, then the thumbnail URL, and then the local file path, with a
         * separate placeholder from loadCover.
         */
        private void loadVideoCover(MediaDetail media) {
            String cover = media.getCoverUrl();
            if (TextUtils.isEmpty(cover)) {
                cover = media.getThumbnailUrl();
            }

            if (!TextUtils.isEmpty(cover)) {
                ImageLoader2.loadUrl(coverImg, cover,
                        R.drawable.zl);
            } else {
                ImageLoader2.loadLocalVideoCover(coverImg, media.getLocalPath(),
                        R.drawable.zl);
            }
        }
    }
}
