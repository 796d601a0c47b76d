/*
 * Adds, shows or hides, and handles the multi-select toolbar actions for media lists: delete, add
 * to playlist, remove from playlist and share. handleMenuItemClick maps a clicked id to a
 * confirmation dialog built from the list's selected positions. Confirming delete resolves the
 * items, deletes them on the IO scheduler behind a loading dialog, and reports back on the main
 * thread through onDeleteFinished. That method notifies the listener, shows a toast on failure and
 * posts a bus event. Share and unknown ids return false, which leaves them to the caller.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.playlist.ListView;
import com.alvatix.premium.activity.CleanDownLoadActivity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.view.EventSimpleMaterialDesignDialog;
import com.wandoujia.rpc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class MediaMenuActions {

    public static void addDeleteMenuItem(Menu menu) {
        // An order of menu.size() + 1 places the item after those already in the menu.
        MenuItem item = menu.add(0, com.mobiu.downloader.R.id.menu_delete, menu.size() + 1, R.string.delete_file)
          .setIcon(R.drawable.ic_delete);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public static void addAddToPlaylistMenuItem(Menu menu) {
        MenuItem item = menu.add(0, com.mobiu.downloader.R.id.menu_add_to_playlist, menu.size() + 1, R.string.add_to_playlist)
          .setIcon(R.drawable.ic_add_to_playlist);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public static void addRemoveFromPlaylistMenuItem(Menu menu) {
        // The fixed order of 1, unlike the size-based order of the other items, sorts this item
        // ahead of items added with larger orders.
        MenuItem item = menu.add(0, com.mobiu.downloader.R.id.menu_remove_from_playlist, 1, R.string.remove_from_playlist)
                .setIcon(R.drawable.ic_delete);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public static void addShareMenuItem(Menu menu) {
        menu.add(0, com.mobiu.downloader.R.id.menu_share, menu.size() + 1, R.string.share).setIcon(R.drawable.ic_menu_share)
          .setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    public static void setAddToPlaylistVisible(Menu menu, boolean visible) {
        setItemVisible(menu, com.mobiu.downloader.R.id.menu_add_to_playlist, visible);
    }

    public static void setDeleteVisible(Menu menu, boolean visible) {
        setItemVisible(menu, com.mobiu.downloader.R.id.menu_delete, visible);
    }

    public static void setRemoveFromPlaylistVisible(Menu menu, boolean visible) {
        setItemVisible(menu, com.mobiu.downloader.R.id.menu_remove_from_playlist, visible);
    }

    public static void setShareVisible(Menu menu, boolean visible) {
        setItemVisible(menu, com.mobiu.downloader.R.id.menu_share, visible);
    }

    /**
     * An id that is not in the menu is ignored, so calling this before the item is added does
     * nothing.
     */
    public static void setItemVisible(Menu menu, int menuId, boolean visible) {
        MenuItem item = menu.findItem(menuId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Each dialog method returns true, so any handled id consumes the click even if the user
     * cancels later.
     */
    public static boolean handleMenuItemClick(final ListView view, MenuItem item) {
        int i = item.getItemId();
        if (i == com.mobiu.downloader.R.id.menu_add_to_playlist) {
            return showAddToPlaylistDialog(view);
        } else if (i == com.mobiu.downloader.R.id.menu_delete) {
            // Passes no listener, so the result shows only through the failure toast and the bus
            // event.
            return showDeleteConfirmDialog(view.getContext(), view.getMultiSelector().getSelectedPositions(),
              view.getAdapter(), null);
        } else if (i == com.mobiu.downloader.R.id.menu_remove_from_playlist) {
            return showRemoveFromPlaylistDialog(view);
        }
        return false;
    }

    public static boolean showDeleteConfirmDialog(final Context context, final List<Integer> selected, final RecyclerView.Adapter adapter, final OnDeleteListener onDeleteListener) {
        // Count is fixed when the dialog opens and drives the message, the loop and the totals
        // reported later. Selected positions that resolve to no item are skipped, but they still
        // count. For example, with 3 selected and 1 resolved, the listener gets itemCount 3.
        final int count = selected.size();
        new EventSimpleMaterialDesignDialog.Builder(context)
          .setNeedCloseOnStop(Config.canShowPopupOnActivityStop(context))
          .setTitle(R.string.delete_file)
          .setMessage(context.getResources().getQuantityString(
            R.plurals.delete_file_plurals, count, count))
          .setPositiveButton(R.string.delete_all_uppercase,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<MediaItem> items = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        MediaItem item = null;
                        // An adapter of neither type resolves nothing, so the delete runs with an
                        // empty list and reports success with size 0.
                        if (adapter instanceof MediaItemProvider) {
                            item = ((MediaItemProvider) adapter).getItem(selected.get(i));
                        } else if (adapter instanceof CleanDownLoadActivity.CleanAdapter) {
                            item = ((CleanDownLoadActivity.CleanAdapter) adapter).getItem(selected.get(i));
                        }
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    deleteItemsAsync(context, count, items, onDeleteListener);
                }
            })
          .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        return true;
    }

    private static void deleteItemsAsync(final Context context, final int count,
                                         final List<MediaItem> items,
                                         final OnDeleteListener onDeleteListener) {
        // The loading dialog is dismissed in onDeleteFinished on both the success path and the
        // error path.
        final Dialog dialog = DialogUtil.createDialog(
          context, com.mobiu.downloader.R.layout.dialog_loading, null);
        // fromCallable defers the deletion loop until subscription, which runs it on the IO
        // scheduler; results come back on the main thread.
        Observable.fromCallable(new Callable<Pair<Boolean, Long>>() {
            @Override
            public Pair<Boolean, Long> call() throws Exception {
                int n = items.size();
                boolean success = true;
                long totalSize = 0;
                for (int i = 0; i < n; i++) {
                    MediaItem mediaItem = items.get(i);
                    if (mediaItem == null) {
                        continue;
                    }
                    MediaDetail mediaDetail = mediaItem.getDetail();
                    // The size is added before the delete is tried, so totalSize includes files
                    // that failed to delete. An item without a detail only has its record removed
                    // by path, and that does not affect success.
                    if (mediaDetail != null) {
                        totalSize += mediaDetail.getSize();
                        if (!MediaFileUtil.deleteFile(mediaDetail.getFilePath(), false)) {
                            success = false;
                        }
                    } else {
                        MediaFileUtil.deleteMediaRecord(mediaItem.getPath());
                    }
                }
                // Example: items of 10 and 20 bytes, where the second delete fails, give (false,
                // 30).
                return new Pair<>(success, totalSize);
            }
        })
          .subscribeOn(IoScheduler.SCHEDULER)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ErrorTolerantSubscriber() {
              @Override
              public void onNext(Object o) {
                  // The subscriber is untyped, so the emitted value is cast back to the pair built
                  // in call().
                  handleResult((Pair<Boolean, Long>) o);
              }

              public void handleResult(Pair<Boolean, Long> pair) {
                  super.onNext(pair);
                  onDeleteFinished(dialog, count, pair, onDeleteListener);
              }

              @Override
              public void onError(Throwable e) {
                  // An error passes a null result, which onDeleteFinished treats as a failure with
                  // size 0.
                  super.onError(e);
                  onDeleteFinished(dialog, count, null, onDeleteListener);
              }
          });
    }

    private static void onDeleteFinished(Dialog dialog, int totalCount,
                                         Pair<Boolean, Long> result,
                                         OnDeleteListener onDeleteListener) {
        if (dialog != null) {
            // Dismissal goes through the activity found from the dialog's own context.
            DialogUtil.dismissDialog(SystemUtil.getActivityFromContext(dialog.getContext()),
              dialog);
        }
        // The result is unpacked with null checks: a null pair or a null first value counts as
        // failure, and a missing size counts as 0.
        boolean success = result != null && result.first != null && result.first;
        long totalSize = result == null || result.second == null ? 0 : result.second;
        if (onDeleteListener != null) {
            // The listener is called for success and failure alike, before any toast.
            onDeleteListener.onDelete(totalSize, totalCount);
        }
        if (!success) {
            // The toast uses the application context, not the dialog's. totalCount picks the
            // plural form and is its number.
            Context context = PhoenixApplication.getInstance();
            Toast.makeText(context, context.getResources().getQuantityString(
              R.plurals.tip_delete_file_fail, totalCount, totalCount), Toast.LENGTH_SHORT).show();
        }
        // Sent whether or not deletion succeeded. The media lists reload on the library's own
        // playlist event (9), which each removed row sends.
        RxBus.getInstance().send(new RxBus.Event(1061));
    }

    private static boolean showAddToPlaylistDialog(final ListView view) {
        // Positions are read when the dialog opens; confirming later uses this captured list and
        // count.
        final List<Integer> selected = view.getMultiSelector().getSelectedPositions();
        final int count = selected.size();
        new EventSimpleMaterialDesignDialog.Builder(view.getContext())
          .setNeedCloseOnStop(Config.canShowPopupOnActivityStop(view.getContext()))
          .setTitle(R.string.add_to_playlist)
          .setMessage(view.getContext().getResources().getQuantityString(
            R.plurals.add_to_playlist_plurals, count, count))
          .setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < count; i++) {
                        MediaItem mediaItem = view.getAdapter().getItem(selected.get(i));
                        // Only items with a detail are added, by file path, to the favorite-audios
                        // playlist. The toast still reports the full selection count.
                        if (mediaItem != null && mediaItem.getDetail() != null) {
                            MediaFileUtil.addToPlaylist(mediaItem.getDetail().getFilePath(),
                              DefaultPlaylist.FAVORITE_AUDIOS.getId());
                        }
                    }
                    ShareLayoutInflater.show(view.getContext().getResources()
                      .getQuantityString(R.plurals.added_to_playlist, count, count),
                      Toast.LENGTH_SHORT);
                }
            })
          .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        return true;
    }

    /**
     * Takes each selected item out of the playlist it is shown in, as the row action does; the
     * files and their library records stay. No toast is shown.
     */
    private static boolean showRemoveFromPlaylistDialog(final ListView view) {
        final List<Integer> selected = view.getMultiSelector().getSelectedPositions();
        final int count = selected.size();

        new EventSimpleMaterialDesignDialog.Builder(view.getContext())
                .setNeedCloseOnStop(Config.canShowPopupOnActivityStop(view.getContext()))
                .setTitle(R.string.remove_from_playlist)
                .setMessage(view.getContext().getResources().getQuantityString(
                        R.plurals.remove_from_playlist_plurals, count, count))
                .setPositiveButton(R.string.remove_all_uppercase,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (int i = 0; i < count; i++) {
                                    // Each item gets its own listener, which runs at once, so the
                                    // items are removed one by one.
                                    MediaItem mediaItem = view.getAdapter().getItem(selected.get(i));
                                    if (mediaItem != null) {
                                        new RemoveFromPlaylistClickListener(mediaItem).onAction();
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
        return true;
    }

    /**
     * totalSize is the sum of detail sizes and itemCount is the selection count. It is called on
     * the main thread, and after an error totalSize is 0.
     */
    public interface OnDeleteListener {
        public void onDelete(long totalSize, int itemCount);
    }
}
