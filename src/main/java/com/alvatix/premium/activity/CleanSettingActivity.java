/*
 * Shows how much space the app cache, app data and downloaded media take, and lets the user clear
 * each one. scanSizes disables the clean buttons, shows placeholder text, then runs four size
 * lookups on the io scheduler. Each result arrives on the main thread, fills its own row and
 * enables that row's button once it reaches 1024 bytes, and the total is computed when all four
 * have finished. cleanCache and cleanData delete on the io scheduler; the first updates the stored
 * sizes in place and the second rescans. onPause and onResume rescan on every return to the
 * screen, and onDestroy cancels a running scan.
 */
package com.alvatix.premium.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;

import java.util.concurrent.Callable;

import app.download.AppComponent;
import app.download.DataManager;
import javax.inject.Inject;
import app.download.Injector;
import app.download.StatValueFormatter;
import app.download.StatsReporter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Clean download tasks, caches and app data.
 */
public class CleanSettingActivity extends BaseSwipeBackActivity {

  /**
   * The three clickable rows that start a clean. Each is disabled while a scan runs and enabled
   * again only when its category holds at least 1024 bytes.
   */
  @BindView(R.id.jz)
  View mCleanCacheTv;
  @BindView(R.id.k5)
  View mCleanDataTv;
  @BindView(R.id.jt)
  View mCleanDownTv;
  @BindView(R.id.jy)
  TextView mCacheSizeTv;
  @BindView(R.id.k4)
  TextView mDataSizeTv;
  @BindView(R.id.js)
  TextView mDownSizeTv;
  /**
   * The total is split into two views: a number from formatSizeValue and a unit from
   * formatSizeUnit, both taken from the same byte count.
   */
  @BindView(R.id.jm)
  TextView mTotalSizeTv;
  @BindView(R.id.jn)
  TextView mTotalUnitTv;
  @BindView(R.id.jo)
  TextView mTotalFilesTv;

  /**
   * Set in onDestroy. The clean callbacks check it before rescanning or re-enabling a button,
   * because those requests are not cancelled on destroy.
   */
  private boolean destroyed;

  /**
   * Sizes in bytes from the latest scan. They are written on the main thread by the scan
   * subscriber and by onCacheCleaned. Each starts at 0, so a row that arrives before its partner
   * sums with 0 or with the previous scan's value.
   */
  private long internalCacheSize;
  private long externalCacheSize;
  private long downloadSize;
  private long dataSize;

  /**
   * The running scan. scanSizes cancels it before starting a new one, so results from an older
   * scan cannot overwrite a newer one.
   */
  private Subscription loadSubscription;

  /**
   * Set in onPause and consumed in onResume. The first onResume after onCreate does not rescan,
   * since onCreate already did, but every later return does, for example after the downloads clean
   * screen.
   */
  private boolean refreshOnResume;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ap);
    // Binding and injection must both come before scanSizes, which touches the bound views and
    // mediaRepository; otherwise both would still be null.
    ButterKnife.bind(this);
    ((AppComponent) Injector.getComponent(getApplicationContext())).inject(this);
    scanSizes();
  }

  /**
   * Used only by scanSizes, for the downloaded-media size query.
   */
  @Inject
  public DataManager mediaRepository;

  @SuppressWarnings("unused")
  @OnClick(R.id.jz)
  void OnClickCleanCacheListener() {
    cleanCache();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.k5)
  void OnClickCleanDataListener() {
    // Reports the size text exactly as shown, which may still be the calculating placeholder if
    // the scan has not finished.
    StatsReporter.trackEventWithValue("click_app_data", mDataSizeTv.getText().toString());
    // Clearing app data asks for confirmation first. Only the positive button calls cleanData, and
    // both buttons dismiss the dialog.
    new SimpleMaterialDesignDialog.Builder(this)
            .setTitle(com.wandoujia.rpc.R.string.clean_setting_dialog_title)
            .setMessage(com.wandoujia.rpc.R.string.clean_setting_dialog_msg)
            .setPositiveButton(com.wandoujia.rpc.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cleanData();
              }
            })
            .setNegativeButton(com.wandoujia.rpc.R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.jt)
  void OnClickCleanDownListener() {
    // Downloads are cleared on another screen. This screen picks up the change through the
    // refreshOnResume rescan on return.
    NavigationManager.openCleanDownloads(this);
    StatsReporter.trackEvent("enter_download");
  }

  /**
   * Example with both flags on: downloads 5 MB, internal cache 2 MB, external cache 1 MB and data
   * 10 MB give 5 + 3 + (10 − 2) = 16 MB. With a flag off, that part is left out, matching the rows
   * that scanSizes hides.
   */
  private void updateTotalSize() {
    long totalSize = downloadSize;

    if (Config.isCleanAppCacheEnabled()) {
      totalSize += internalCacheSize + externalCacheSize;
    }
    // App data contains the internal cache, so it is subtracted to avoid
    // counting it twice.
    if (Config.isCleanAppDataEnabled()) {
      totalSize += dataSize - internalCacheSize;
    }

    String sizeStr = StatValueFormatter.formatSizeValue(totalSize);
    String unitStr = StatValueFormatter.formatSizeUnit(totalSize);

    mTotalSizeTv.setText(sizeStr);
    mTotalUnitTv.setText(unitStr);
    // The delete label shows the size and unit joined together, the same values shown in the two
    // total views.
    mTotalFilesTv.setText(getString(com.wandoujia.rpc.R.string.clean_setting_delete, sizeStr + unitStr));
  }

  private void scanSizes() {
    // Disable "clean" buttons.
    mCleanCacheTv.setEnabled(false);
    mCleanDataTv.setEnabled(false);
    mCleanDownTv.setEnabled(false);
    // Set textview default content.
    mTotalFilesTv.setText(com.wandoujia.rpc.R.string.clean_setting_scanning);
    mCacheSizeTv.setText(com.wandoujia.rpc.R.string.clean_setting_calculating);
    mDataSizeTv.setText(com.wandoujia.rpc.R.string.clean_setting_calculating);
    mDownSizeTv.setText(com.wandoujia.rpc.R.string.clean_setting_calculating);

    // The views are reset to placeholders before the old scan is cancelled, so a rescan always
    // starts from a blank screen.
    if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
      loadSubscription.unsubscribe();
    }

    // Disabled categories only hide their rows; their sizes are still measured, and only
    // updateTotalSize leaves them out.
    if (!Config.isCleanAppDataEnabled()) {
      findViewById(R.id.k1).setVisibility(View.GONE);
      findViewById(R.id.k6).setVisibility(View.GONE);
    }
    if (!Config.isCleanAppCacheEnabled()) {
      findViewById(R.id.jv).setVisibility(View.GONE);
    }

    // Get internal cache size.
    Observable<SizeResult> getInternalCacheObb = Observable.fromCallable(new Callable<SizeResult>() {
      @Override
      public SizeResult call() throws Exception {
        Context context = getApplicationContext();
        return new SizeResult(StatValueFormatter.getInternalCacheSize(context),
                SizeResult.TYPE_INTERNAL_CACHE);
      }
    });

    // Get external cache size.
    Observable<SizeResult> getExternalCacheObb = Observable.fromCallable(new Callable<SizeResult>() {
      @Override
      public SizeResult call() throws Exception {
        return new SizeResult(StatValueFormatter.getExternalCacheSize(),
                SizeResult.TYPE_EXTERNAL_CACHE);
      }
    });

    // Get app data size.
    Observable<SizeResult> getDataSizeObb = Observable.fromCallable(new Callable<SizeResult>() {
      @Override
      public SizeResult call() throws Exception {
        Context context = getApplicationContext();
        return new SizeResult(StatValueFormatter.getAppDataSize(context),
                SizeResult.TYPE_DATA);
      }
    });

    // Playlists of the downloaded media.
    final long audioPlaylistId = DefaultPlaylist.ALL_AUDIOS.getId();
    final long videoPlaylistId = DefaultPlaylist.ALL_VIDEOS.getId();

    // downloadDirNames is indexed by enum ordinal, so reordering ContentDir changes which entry is read
    // here.
    final String audioDownloadPlaylistId = Config.downloadDirNames[Config.ContentDir.AUDIO.ordinal()];
    final String videoDownloadPlaylistId = Config.downloadDirNames[Config.ContentDir.VIDEO.ordinal()];

    // Get downloaded media size.
    Observable<SizeResult> getDownloadSizeObb = mediaRepository
            .getMediaSize(
                    audioPlaylistId, videoPlaylistId,
                    audioDownloadPlaylistId, videoDownloadPlaylistId)
            .map(new Func1<Long, SizeResult>() {
              @Override
              public SizeResult call(Long value) {
                return new SizeResult(value,
                        SizeResult.TYPE_DOWNLOAD);
              }
            });

    // merge delivers results in whatever order they finish, and each onNext updates only its own
    // row. The total is computed once, in onCompleted. An error from any source ends the stream
    // through onError, which skips onCompleted and the total.
    loadSubscription =
            Observable.merge(
                    getInternalCacheObb,
                    getExternalCacheObb,
                    getDataSizeObb,
                    getDownloadSizeObb)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SizeResult>() {
                               @Override
                               public void onNext(SizeResult result) {
                                 onSizeResult(result);
                               }

                               @Override
                               public void onCompleted() {
                                 updateTotalSize();
                               }

                               @Override
                               public void onError(Throwable e) {
                                 ProductionEnv.throwExceptForDebugging(e);
                               }

                               private void onSizeResult(SizeResult result) {
                                 if (result == null) {
                                   return;
                                 }
                                 switch (result.type) {
                                   case SizeResult.TYPE_INTERNAL_CACHE:
                                     internalCacheSize = result.size;
                                     // The cache row shows internal plus external, recomputed from
                                     // whichever half has arrived. Example: internal 600 arrives
                                     // first, giving 600 and a disabled button; external 500 then
                                     // gives 1100, at least 1024, so the button is enabled.
                                     long totalCacheSize =
                                             externalCacheSize + internalCacheSize;
                                     mCacheSizeTv.setText(
                                             StatValueFormatter.formatSize(totalCacheSize));
                                     mCleanCacheTv.setEnabled(totalCacheSize >= 1024L);
                                     break;
                                   case SizeResult.TYPE_EXTERNAL_CACHE:
                                     externalCacheSize = result.size;
                                     totalCacheSize =
                                             externalCacheSize + internalCacheSize;
                                     mCacheSizeTv.setText(
                                             StatValueFormatter.formatSize(totalCacheSize));
                                     mCleanCacheTv.setEnabled(totalCacheSize >= 1024L);
                                     break;
                                   case SizeResult.TYPE_DOWNLOAD:
                                     downloadSize = result.size;
                                     mDownSizeTv.setText(StatValueFormatter.formatSize(downloadSize));
                                     mCleanDownTv.setEnabled(downloadSize >= 1024L);
                                     break;
                                   case SizeResult.TYPE_DATA:
                                     dataSize = result.size;
                                     mDataSizeTv.setText(StatValueFormatter.formatSize(dataSize));
                                     mCleanDataTv.setEnabled(dataSize >= 1024L);
                                     break;
                                 }
                               }
                             }

                    );

  }

  /**
   * Runs without confirmation. The button stays disabled through the delete and is enabled again
   * only on error, because a successful clean leaves the cache at 0.
   */
  private void cleanCache() {
    StatsReporter.trackEventWithValue("clean_app_cache", mCacheSizeTv.getText().toString());
    mCleanCacheTv.setEnabled(false);

    Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        StatValueFormatter.cleanInternalCache(getApplicationContext());
        StatValueFormatter.cleanExternalCache();
        return true;
      }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                         @Override
                         public void call(Boolean aBoolean) {
                           onCacheCleaned(aBoolean);
                         }

                         private void onCacheCleaned(Boolean aBoolean) {
                           // Internal cache is counted in data size, but it is deleted with cache, so it is subtracted from data size.
                           dataSize -= internalCacheSize;
                           internalCacheSize = 0;
                           externalCacheSize = 0;

                           // Example: data 10 MB and internal cache 2 MB leave data at 8 MB and
                           // cache at 0 here, and updateTotalSize then recomputes the total from
                           // the new values.
                           mCacheSizeTv.setText(
                                   StatValueFormatter.formatSize(externalCacheSize + internalCacheSize));
                           mDataSizeTv.setText(StatValueFormatter.formatSize(dataSize));
                           updateTotalSize();
                           // After a successful cache clean, sends an RxBus event with code 1061.
                           RxBus.getInstance().send(new RxBus.Event(1061));
                         }
                       },
                    new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {
                        onCacheCleanError(throwable);
                      }

                      // The button is restored only on failure, and only while the activity is
                      // alive.
                      private void onCacheCleanError(Throwable error) {
                        if (!destroyed) {
                          mCleanCacheTv.setEnabled(true);
                        }
                        ProductionEnv.throwExceptForDebugging(error);
                      }
                    });
  }

  /**
   * Unlike cleanCache, changes none of the size fields directly; success leads to a full rescan.
   */
  private void cleanData() {
    StatsReporter.trackEventWithValue("clean_app_data", mDataSizeTv.getText().toString());
    mCleanDataTv.setEnabled(false);

    Observable.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return StatValueFormatter.cleanAppData(getApplicationContext());
      }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                         @Override
                         public void call(Boolean aBoolean) {
                           onDataCleaned(aBoolean);
                         }

                         private void onDataCleaned(Boolean success) {
                           // A screen already left is not rescanned; the restart that makes the
                           // clean take effect still follows.
                           if (!destroyed) {
                             scanSizes();
                           }
                           DragonActivity.showRestartHint(CleanSettingActivity.this);
                         }
                       },
                    new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {
                        onDataCleanError(throwable);
                      }

                      private void onDataCleanError(Throwable error) {
                        if (!destroyed) {
                          mCleanDataTv.setEnabled(true);
                        }
                        ProductionEnv.throwExceptForDebugging(error);
                      }
                    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(com.wandoujia.rpc.R.string.clean_setting_title);
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (refreshOnResume) {
      refreshOnResume = false;
      scanSizes();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    refreshOnResume = true;
  }

  /**
   * Cancels only the scan. A clean in progress still runs and delivers, and its callbacks check
   * destroyed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    destroyed = true;
    if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
      loadSubscription.unsubscribe();
      loadSubscription = null;
    }
  }

  /**
   * The tag and byte count that each size lookup emits. The TYPE_ constants are the cases the
   * switch in onSizeResult matches on.
   */
  static class SizeResult {
    public static final int TYPE_INTERNAL_CACHE = 0;
    public static final int TYPE_DATA = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_EXTERNAL_CACHE = 3;
    public long size;
    public int type;

    public SizeResult(long size, int type) {
      this.size = size;
      this.type = type;
    }
  }
}
