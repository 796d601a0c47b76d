/*
 * Shows downloads, all music, all videos and playlists as four pages of a tab-stripped pager, with
 * an options menu rebuilt for whichever page is current. A tab request from saved state or a
 * navigation intent goes through selectItem; before the fragment is resumed it is parked in
 * pendingItem and applied in onRealResume. Each real resume rescans media, reloads every list if a
 * media state change was flagged, registers the default-player prefs listener and loads storage
 * sizes off the main thread for the download menu. Menu actions reach the current page through the
 * adapter's pages array, which instantiateItem fills and destroyItem clears.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.phoenix.extensions.PagerSlidingTabStrip;
import com.phoenix.menu.MusicMenu;
import com.phoenix.view.CommonViewPager;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.media.MediaFileScanner;
import com.alvatix.player_guide.IPlayerGuide;
import com.alvatix.player_guide.PlayerGuideAdPos;
import com.alvatix.playlist.ListView;
import com.alvatix.playlist.download.DownloadListView;
import com.alvatix.premium.action.OpenMediaFileAction;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.premium.receiver.ReceiverMonitor;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.storage.StorageManager;
import com.wandoujia.base.utils.FileNameUtil;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.MimeTypeUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.TextUtil;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import app.download.IoScheduler;
import app.download.PlayerGuideComponent;
import app.download.MediaFileUtil;
import app.download.SessionTracker;
import app.download.IntentHandler;
import app.download.SecretFileUtil;
import app.download.SecretPrefs;
import app.download.Restorable;
import app.download.Analytics;
import app.download.AnalyticsManager;
import app.download.PageTracker;
import app.download.PlayerGuideManager;
import app.download.DownloadTaskManager;
import app.download.Injector;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * MyThings Fragment.
 *
 * Shows downloads, music, videos and playlists as tabs. The tab to open is taken from the
 * saved state, or from the last path segment of the data Uri of an intent with action
 * "phoenix.intent.action.MY_THINGS_NAVIGATE".
 * <p/>
 * See {@link #handleArguments(Bundle)}.
 */
public class MyThingsFragment extends AbstractViewPagerFragment implements Restorable {
  private static final String TAG = "MyThingsFragment";
  private CommonViewPager viewPager;
  private PagerSlidingTabStrip tabStrip;
  private MyThingsPagerAdapter adapter;
  /**
   * Holds only the storage-size load started in loadStorageInfo; it is replaced on each resume and
   * cancelled in onRealPause.
   */
  private Subscription subscription;
  /**
   * Tracks whether prefsListener is registered, so repeated resume/pause pairs register and
   * unregister it once each.
   */
  private boolean registered;

  /**
   * Set by mediaStateListener and consumed in onRealResume, which reloads all lists once and
   * resets it.
   */
  private boolean mediaChanged = false;
  /**
   * Written only on the main thread by loadStorageInfo and read by addStorageMenuItems; it is
   * empty until the first load finishes, so the download menu has no storage rows at first.
   */
  private List<StorageInfo> storageInfos = new LinkedList<>();

  private ReceiverMonitor.MediaStateListener mediaStateListener = new ReceiverMonitor.MediaStateListener() {
    @Override
    public void onMediaStateChanged(ReceiverMonitor.MediaState mediaState) {
      // Only flags the change; the lists are reloaded on the next resume, not here.
      mediaChanged = true;
    }
  };

  /**
   * Tab asked for while the fragment was not resumed; applyPendingItem clears and applies it.
   */
  private MyThingItem pendingItem = null;

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // invalidate menu
      getActivity().invalidateOptionsMenu();
      updateCurrentPage();
    }
  };
  /**
   * 用来监听默认音乐播放器SharedPrefs的变化
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
      new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
          // Only the default music player key triggers a player-state broadcast; other keys in the
          // same prefs are ignored.
          if ("KEY_DEFAULT_MUSIC_PLAYER_NAME".equals(key)) {
            notifyDefaultPlayerChanged();
          }
        }
      };

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Without this, onCreateOptionsMenu is never called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView() called with: " + "inflater = [" + inflater +
            "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
    View view = inflater.inflate(R.layout.ja, container, false);
    viewPager = (CommonViewPager) view.findViewById(R.id.vx);
    tabStrip = (PagerSlidingTabStrip) view.findViewById(com.wandoujia.rpc.R.id.tabs);
    getActivity().setTitle(com.wandoujia.rpc.R.string.my_things_title);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d(TAG, "onViewCreated() called with: " + "view = [" + view +
            "], savedInstanceState = [" + savedInstanceState + "]");

    // Array order fixes tab positions: DOWNLOAD is 0, ALL_MUSICS 1, ALL_VIDEOS 2, PLAYLIST 3.
    adapter = new MyThingsPagerAdapter(new MyThingItem[] {
            MyThingItem.DOWNLOAD,
            MyThingItem.ALL_MUSICS,
            MyThingItem.ALL_VIDEOS,
            MyThingItem.PLAYLIST
    });
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    // Every tab is kept attached, so the pager's children always cover all four pages.
    // refreshLists() relies on this to reach every list. The menu actions find the current page
    // through the adapter, because the pager's child order is the order the pages were made in.
    viewPager.setOffscreenPageLimit(adapter.getCount());
    tabStrip.setViewPager(viewPager);

    // Removed again in onDestroy.
    ReceiverMonitor.getInstance().addListener(mediaStateListener);

    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    // A non-null savedInstanceState restores the saved tab and skips the intent's other handling.
    handleIntent(getActivity().getIntent(), savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d(TAG, "onStart() called");
  }

  @Override
  public void onRealResume() {
    super.onRealResume();
    Log.d(TAG, "onRealResume called");

    updateCurrentPage();

    PageTracker.getInstance().onPageShown(10211);

    // The scan and refresh run on every real resume, not only when a media change was flagged.
    PhoenixApplication.getMediaScanner().scan(MediaFileScanner.From.MY_THINGS_ACTIVITY_START);
    MediaFileUtil.refresh();
    // The flag is cleared only after all attached lists were reloaded.
    if (mediaChanged) {
      refreshLists();
      mediaChanged = false;
    }
    registerPrefsListener();

    // Applies a tab asked for before resume; if the fragment still does not count as resumed,
    // selectItem parks it again.
    applyPendingItem();

    loadStorageInfo();
  }

  private void loadStorageInfo() {
    // Reads each storage's total and free bytes on a computation thread and delivers the list on
    // the main thread.
    subscription = Observable.fromCallable(new Callable<List<StorageInfo>>() {
      @Override
      public List<StorageInfo> call() throws Exception {
        List<String> paths = StorageManager.getInstance().getAvailableStorages(false);
        List<StorageInfo> results = new LinkedList<>();
        for (String path : paths) {
          // Blank storage paths get no entry.
          if (TextUtils.isEmpty(path)) {
            continue;
          }
          results.add(new StorageInfo(path, FileUtil.getAllBytes(path),
              FileUtil.getAvailableBytes(path)));
        }
        return results;
      }
    }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.computation())
        .subscribe(new Action1<List<StorageInfo>>() {
          @Override
          public void call(List<StorageInfo> storageInfos) {
            // The result arrives asynchronously; if the fragment is detached by then it is
            // dropped.
            FragmentActivity activity = getActivity();
            if (activity != null) {
              // The callback parameter shadows the field, hence the qualified access; clear then
              // addAll replaces the previous snapshot.
              MyThingsFragment.this.storageInfos.clear();
              MyThingsFragment.this.storageInfos.addAll(storageInfos);
              // Rebuilds the menu so addStorageMenuItems sees the new sizes.
              activity.invalidateOptionsMenu();
            }
          }
        });
  }

  private void refreshLists() {
    RxBus.getInstance().send(new RxBus.Event(2));
    // refresh all lists
    for (int i = 0; i < viewPager.getChildCount(); i ++) {
      View child = viewPager.getChildAt(i);
      if (child instanceof ListView) {
        ((ListView)child).reload();
      }
    }
  }

  @Override
  public void onRealPause() {
    super.onRealPause();
    unregisterPrefsListener();
    // Stops a pending storage load from updating the menu after pause.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.d(TAG, "onStop() called");
    SessionTracker.getInstance().onStop();
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy() called");
    ReceiverMonitor.getInstance().removeListener(mediaStateListener);
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Log.d(TAG, "onSaveInstanceState() called with: " + "outState = [" + outState + "]");
    // Stores the current page's item id under "current_mythings_item"; parseTargetItem reads it
    // back. Nothing is stored if the position maps to no item.
    if (outState != null) {
      MyThingItem item = adapter.getItem(viewPager.getCurrentItem());
      if (item != null) {
        outState.putInt("current_mythings_item", item.getMyThingId());
      }
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu can be requested before onViewCreated has set up the pager and adapter.
    if (viewPager == null || adapter == null) {
      return;
    }
    ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(false);
      actionBar.show();
    }

    int currentIndex = viewPager.getCurrentItem();
    MyThingItem item = adapter.getItem(currentIndex);

    // The music menu is added only when the player guide is enabled for the action bar position.
    if (PlayerGuideManager.getInstance().isEnabled(PlayerGuideAdPos.ACTIONBAR)) {
      MusicMenu.addTo(getActivity(), menu);
    }

    // The download page gets share, pause all, resume all, batch delete and storage rows; every
    // other page gets a sort submenu and refresh.
    if (item == MyThingItem.DOWNLOAD) {
      MenuItem shareItem = menu.add(Menu.NONE, R.id.b4, 0, com.wandoujia.rpc.R.string.share).setIcon(R.drawable.l0);
      MenuItemCompat.setShowAsAction(shareItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

      MenuItem pauseAllItem = menu.add(Menu.NONE, R.id.ax, 0, com.wandoujia.rpc.R.string.download_pause_all);
      MenuItemCompat.setShowAsAction(pauseAllItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

      MenuItem resumeAllItem = menu.add(Menu.NONE, R.id.b0, 0, com.wandoujia.rpc.R.string.download_resume_all);
      MenuItemCompat.setShowAsAction(resumeAllItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

      MenuItem clearItem = menu.add(Menu.NONE, R.id.am, 0, com.wandoujia.rpc.R.string.batch_delete);
      MenuItemCompat.setShowAsAction(clearItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

      addStorageMenuItems(menu);
    } else {
      SubMenu sortMenu = menu.addSubMenu(Menu.NONE, R.id.ba, 1,
              com.wandoujia.rpc.R.string.menu_sort_playlist_title);
      sortMenu.setIcon(com.wandoujia.rpc.R.drawable.ic_sort);
      sortMenu.add(Menu.NONE, R.id.b5, 0,
              com.wandoujia.rpc.R.string.sort_by_date_asc);
      sortMenu.add(Menu.NONE, R.id.b6, 0,
              com.wandoujia.rpc.R.string.sort_by_date_desc);
      sortMenu.add(Menu.NONE, R.id.b9, 0,
              com.wandoujia.rpc.R.string.sort_by_name_asc);
      sortMenu.add(Menu.NONE, R.id.b_, 0,
              com.wandoujia.rpc.R.string.sort_by_name_desc);
      MenuItemCompat.setShowAsAction(sortMenu.getItem(), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

      MenuItem refreshItem = menu.add(Menu.NONE, R.id.az, 2,
              com.wandoujia.rpc.R.string.menu_refresh_playlist_title).setIcon(com.wandoujia.rpc.R.drawable.ic_refresh);
      MenuItemCompat.setShowAsAction(refreshItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }
    // The lock item is left out when the host is already the secret activity.
    if (!SecretFileUtil.isSecretActivity(getActivity())) {
      MenuItem privacyItem = menu.add(Menu.NONE, R.id.b1, 2, com.wandoujia.rpc.R.string.menu_secret_lock).setIcon(R.drawable.ll);
      MenuItemCompat.setShowAsAction(privacyItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }
  }

  /**
   * Adds one disabled, never-shown row per StorageInfo, labelled "<free> FREE / <total>", with a
   * phone icon when its path equals the external storage directory and an SD card icon otherwise.
   */
  private void addStorageMenuItems(Menu menu) {
    // skip storage menu if can't get external storage directory path.
    String defaultPath;
    try {
      defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    } catch (NullPointerException e) {
      ProductionEnv.throwExceptForDebugging(e);
      return;
    }

    for (StorageInfo storageInfo : storageInfos) {
      String total = TextUtil.formatSizeInfo(storageInfo.totalBytes);
      String available = TextUtil.formatSizeInfo(storageInfo.availableBytes);
      // Id 0 matches none of the branches in onOptionsItemSelected, so these rows act only as
      // information.
      MenuItem item = menu.add(Menu.NONE, 0, 0, String.format("%s FREE / %s", available, total));
      if (FileNameUtil.isPathEqual(storageInfo.path, defaultPath)) {
        item.setIcon(com.wandoujia.rpc.R.drawable.ic_storage_phone);
      } else {
        item.setIcon(com.wandoujia.rpc.R.drawable.ic_storage_sd_card);
      }
      item.setEnabled(false);
      MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Only the support MenuBuilder is touched; its setOptionalIconsVisible(true) makes overflow
    // rows show their icons. Any reflection failure is ignored and the menu shows without them.
    if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
      try {
        Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
        m.setAccessible(true);
        m.invoke(menu, true);
      } catch (Exception e) {
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.b4) {
      shareDownloads();
    } else if (itemId == R.id.b5) {
      applyListOption(1);
    } else if (itemId == R.id.b6) {
      applyListOption(0);
    } else if (itemId == R.id.b9) {
      applyListOption(3);
    } else if (itemId == R.id.b_) {
      applyListOption(2);
    } else if (itemId == R.id.az) {
      refreshCurrentList();
    } else if (itemId == R.id.ax) {
      pauseAllTasks();
    } else if (itemId == R.id.b0) {
      resumeAllTasks();
    } else if (itemId == R.id.am) {
      clearDownloadList();
    } else if (itemId == R.id.b1) {
      SecretPrefs.showPasswordDialog(getActivity());
    }
    // The superclass result is returned for every item, handled or not.
    return super.onOptionsItemSelected(item);
  }

  /**
   * 当Activity的mArguments指定了相关extra时，实现特殊处理 ("extra_intent_wrap")
   *
   * @param arguments The arguments
   */
  @Override
  public void handleArguments(Bundle arguments) {
    if (arguments.containsKey("extra_intent_wrap")) {
      Intent intent = (Intent) arguments.get("extra_intent_wrap");
      // The wrapped intent is handled only when it has no extras or its extras bundle has a class
      // loader; otherwise it is ignored. It is always handled as a fresh start, with no saved
      // state.
      if (intent != null && (intent.getExtras() == null || intent.getExtras().getClassLoader() != null)) {
        handleIntent(intent, null);
      }
    }
  }

  /**
   * Always selects the target tab; IntentHandler and the audio check run only when not restoring
   * from saved state.
   */
  private void handleIntent(Intent intent, Bundle savedInstanceState) {
    MyThingItem targetItem = parseTargetItem(intent, savedInstanceState);
    selectItem(targetItem);

    if (savedInstanceState != null) {
      return;
    }

    IntentHandler.handle(getActivity(), intent);

    // notify that the default music player may have changed when opening audio
    OpenMediaFileAction action = intent.getParcelableExtra("open_media_param");
    // Opening audio may change the default player, so the player state is broadcast again.
    if (action != null && isAudioAction(action)) {
      notifyDefaultPlayerChanged();
    }
  }

  /**
   * True for an AUDIO media type; otherwise the extension of url, or of path when url is null,
   * decides, e.g. a null url with path "/sdcard/a.mp3" tests extension "mp3".
   */
  private boolean isAudioAction(OpenMediaFileAction action) {
    if (action.mediaType == MediaUtil.MediaType.AUDIO) {
      return true;
    }
    String ext = MimeTypeUtil.getFileExtensionFromUrl(action.url != null ? action.url : action.path);
    return MediaUtil.isAudioExtension(ext);
  }

  private void selectItem(MyThingItem item) {
    // A null item, as from an unparseable request, leaves the current tab unchanged.
    if (item == null) {
      return;
    }
    if (isResumed()) {
      int target = adapter.indexOf(item);
      // An item not among the four pages falls back to the first tab, DOWNLOAD.
      if (target < 0) {
        target = 0;
      }
      viewPager.setCurrentItem(target);
    } else {
      setPendingItem(item);
    }
  }

  private void setPendingItem(MyThingItem item) {
    pendingItem = item;
  }

  private void applyPendingItem() {
    if (pendingItem != null) {
      // Cleared before selectItem, so if selectItem parks the item again it is kept rather than
      // wiped.
      MyThingItem item = pendingItem;
      pendingItem = null;
      selectItem(item);
    }
  }

  /**
   * Saved state wins: its stored id is used, and if state exists without the key the intent is not
   * consulted and null is returned. Otherwise only the MY_THINGS_NAVIGATE action counts, and the
   * data Uri's last path segment is passed to valueOf, e.g. ".../ALL_VIDEOS" selects ALL_VIDEOS.
   */
  private MyThingItem parseTargetItem(Intent intent, Bundle savedInstanceState) {
    // dispatch to target item
    if (savedInstanceState != null) {
      int lastMyThingItem = savedInstanceState.getInt("current_mythings_item", -1);
      if (lastMyThingItem != -1) {
        return MyThingItem.fromId(lastMyThingItem);
      }
    } else if (intent != null && TextUtils.equals("phoenix.intent.action.MY_THINGS_NAVIGATE", intent.getAction())) {
      Uri data = intent.getData();
      if (data != null) {
        try {
          return MyThingItem.valueOf(data.getLastPathSegment());
        } catch (Exception e) {
          // An unknown or missing segment throws and yields null, so no tab change.
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Sends the download-page signal, reports the screen by the item's name, then shows the player
   * guide for that page's ad position if it says so.
   */
  private void updateCurrentPage() {
    int currentIndex = viewPager.getCurrentItem();
    MyThingItem item = adapter.getItem(currentIndex);
    notifyItemSelected(item);

    String name = adapter.getItemName(currentIndex);
    // Without a page name, neither analytics nor the player guide check run.
    if (!TextUtils.isEmpty(name)) {
      Analytics.trackScreen(Analytics.buildScreenName(name));
      AnalyticsManager.getInstance().reportScreen(Analytics.buildScreenName(name), null);

      // check pop ad
      IPlayerGuide playerGuide =
          ((PlayerGuideComponent) Injector.getComponent(PhoenixApplication.getAppContext())).getPlayerGuide();
      PlayerGuideAdPos adPos = adapter.getAdPos(currentIndex);
      if (playerGuide.shouldShow(adPos)) {
        playerGuide.show(adPos);
      }
    }
  }

  private void notifyItemSelected(MyThingItem item) {
    if (item == MyThingItem.DOWNLOAD) {
      // Only the download page sends this RxBus value; other pages send nothing.
      RxBus.getInstance().send(1060);
    }
  }

  /**
   * Returns null when the current page is not made or is not a ListView, so sorting then does
   * nothing.
   */
  private ListView getCurrentListView() {
    View view = adapter.getPage(viewPager.getCurrentItem());
    if (!(view instanceof ListView)) {
      return null;
    }
    return (ListView) view;
  }

  private void applyListOption(int option) {
    ListView listView = getCurrentListView();
    if (listView == null) {
      return;
    }
    listView.sort(option);
  }

  private void refreshCurrentList() {
    View view = adapter.getPage(viewPager.getCurrentItem());
    if (!(view instanceof ListView)) {
      return;
    }
    ListView listView = (ListView) view;
    listView.refresh();
  }

  private void pauseAllTasks() {
    // pauseAll runs on the IO scheduler; its returned count is shown on the main thread.
    Observable.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return DownloadTaskManager.pauseAll();
      }
    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Integer>() {
      @Override
      public void call(Integer integer) {
        // The count picks the plural form and also fills the message, e.g. 3 gives the "other"
        // form with 3.
        String message =
            getResources().getQuantityString(com.wandoujia.rpc.R.plurals.batch_pause_task, integer, integer);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
      }
    }).subscribeOn(IoScheduler.SCHEDULER).subscribe();
  }

  private void resumeAllTasks() {
    Observable.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return DownloadTaskManager.resumeAll();
      }
    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Integer>() {
      @Override
      public void call(Integer integer) {
        String message =
            getResources().getQuantityString(com.wandoujia.rpc.R.plurals.batch_resume_task, integer, integer);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
      }
    }).subscribeOn(IoScheduler.SCHEDULER).subscribe();
  }

  private void clearDownloadList() {
    View view = adapter.getPage(viewPager.getCurrentItem());
    // Only the download page supports batch delete; on other pages the item does nothing.
    if (!(view instanceof DownloadListView)) {
      return;
    }
    DownloadListView listView = (DownloadListView) view;
    listView.startBatchDelete();
  }

  private void shareDownloads() {
    View view = adapter.getPage(viewPager.getCurrentItem());
    if (!(view instanceof DownloadListView)) {
      return;
    }
    DownloadListView listView = (DownloadListView) view;
    // The tag is passed to DownloadListView.share unchanged.
    listView.share("mything_in_progress");
  }

  /**
   * Sent as a player state (RxBus 1053, as MyThingsActivity reads it): with the built-in player the
   * music bar is refreshed (1), otherwise only the padding below it is read again (4).
   */
  private void notifyDefaultPlayerChanged() {
    RxBus.getInstance().send(new RxBus.Event(1053,
        Config.isBuiltinPlayer(false) ? 1 : 4));
  }

  /**
   * Called on every real resume; the flag keeps it from registering twice.
   */
  private void registerPrefsListener() {
    if (!registered) {
      Config.genericConfigPrefs().registerOnSharedPreferenceChangeListener(prefsListener);
      registered = true;
    }
  }

  private void unregisterPrefsListener() {
    if (registered) {
      Config.genericConfigPrefs().unregisterOnSharedPreferenceChangeListener(prefsListener);
      registered = false;
    }
  }

  /**
   * Snapshot of one storage path's total and free bytes, taken when loadStorageInfo ran.
   */
  static final class StorageInfo {
    private final String path;
    private final long totalBytes;
    private final long availableBytes;

    private StorageInfo(String path, long totalBytes, long availableBytes) {
      this.path = path;
      this.totalBytes = totalBytes;
      this.availableBytes = availableBytes;
    }
  }

  /**
   * Serves a fixed array of items; pages is a parallel array holding the view made for each
   * position, or null.
   */
  class MyThingsPagerAdapter extends PagerAdapter {

    private final MyThingItem[] items;
    private final View[] pages;

    public MyThingsPagerAdapter(MyThingItem[] items) {
      this.items = items;
      this.pages = new View[items.length];
    }

    /** The page made for the position, or null when it is not made. */
    View getPage(int position) {
      return position >= 0 && position < pages.length ? pages[position] : null;
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position >= 0 && position < items.length) {
        // The tab title comes from the item's title resource through the application context.
        return PhoenixApplication.getAppContext().getString(items[position].getTitleResId());
      }
      return null;
    }

    public String getItemName(int position) {
      if (position >= 0 && position < items.length) {
        return items[position].getName();
      }
      return null;
    }

    /**
     * Maps each of the four items to its ad position; any other item gives null. The position is
     * not range-checked here.
     */
    public PlayerGuideAdPos getAdPos(int position) {
      MyThingItem item = items[position];
      if (item == MyThingItem.DOWNLOAD) {
        return PlayerGuideAdPos.MY_FILES_DOWNLOAD;
      } else if (item == MyThingItem.ALL_MUSICS) {
        return PlayerGuideAdPos.MY_FILES_MUSIC;
      } else if (item == MyThingItem.ALL_VIDEOS) {
        return PlayerGuideAdPos.MY_FILES_VIDEO;
      } else if (item == MyThingItem.PLAYLIST) {
        return PlayerGuideAdPos.MY_FILES_PLAYLIST;
      }
      return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      // instantiateItem returns the page view itself, so identity matches a page to its key
      // object.
      return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Out-of-range positions and items with no view add nothing and leave pages unchanged.
      if (position < 0 || position >= items.length) {
        return null;
      }
      final MyThingItem item = items[position];
      View view = MyThingItem.newView(item, container.getContext());
      if (view == null) {
        return null;
      }
      // Both list kinds get the pager and strip.
      if (view instanceof ListView) {
        ((ListView) view).setPagerAndStrip(viewPager, tabStrip);
      } else if (view instanceof DownloadListView) {
        ((DownloadListView)view).setPagerAndStrip(viewPager, tabStrip);
      }
      view.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      container.addView(view);
      // Recorded so getPage and the menu actions can find this page.
      pages[position] = view;
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
      // Cleared so getPage returns null once the page is removed.
      pages[position] = null;
    }

    public MyThingItem getItem(int position) {
      if (position < 0 || position >= items.length) {
        return null;
      }
      return items[position];
    }

    /**
     * Compares by identity and returns -1 when the item is not among the pages.
     */
    public int indexOf(MyThingItem item) {
      for (int i = 0; i < items.length; i ++) {
        if (items[i] == item) {
          return i;
        }
      }
      return -1;
    }
  }
}
