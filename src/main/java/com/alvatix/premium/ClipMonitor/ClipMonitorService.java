/*
 * Runs a started-only Android service that listens to the clipboard and passes qualifying links to
 * a link handler. onCreate builds a clipboard monitor and attaches a listener, and onDestroy
 * releases that monitor. A copied link is handled only while the app is in the foreground, and
 * then only if the extractor supports it or it counts as a torrent link. The static start and stop
 * helpers launch and halt the service, while getInstance lazily creates one shared manager object
 * that is separate from the service itself.
 */
package com.alvatix.premium.ClipMonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

import app.download.VideoUrlUtil;
import app.download.ClipboardListener;
import app.download.ClipMonitorManager;
import app.download.ClipLinkHandler;
import app.download.ClipboardMonitor;
import app.download.MusicBarHelper;
import app.download.MagnetLinkUtil;
import app.download.TorrentLinkUtil;

public class ClipMonitorService extends Service {
  private static String TAG = "ClipMonitorService";
  private static ClipMonitorManager instance;
  private ClipboardMonitor monitor;

  static String getTag() {
    return TAG;
  }

  public static ClipMonitorManager getInstance() {
    if (instance == null) {
      instance = new ClipMonitorManager();
    }
    return instance;
  }

  public static void start(Context context) {
    context.startService(new Intent(context, ClipMonitorService.class));
  }

  public static void stop(Context context) {
    Intent intent = new Intent(context, ClipMonitorService.class);
    context.stopService(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(TAG, "ClipMonitorService Create");
    monitor = ClipboardMonitor.create(this);
    monitor.setListener(
        new ClipboardListener() {
          @Override
          public void onClip(final String link) {
            Log.d(TAG, link);
            // Links copied while the app is in the background are dropped, not queued.
            if (PhoenixApplication.isInBackground()) {
              return;
            }
            // YouTube links are ignored unless playlist batch download is enabled in config, even
            // when the extractor supports them.
            if (VideoUrlUtil.isYoutubeUrl(link) && !Config.isYoutubeWebviewPlaylistBatchDownloadEnabled()) {
              return;
            }
            if (PhoenixApplication.getExtractor().isSupported(link) || isTorrentLink(link)) {
              new ClipLinkHandler(link).process();
            }
          }
        });
  }

  private boolean isTorrentLink(String link) {
    // Torrent links count only when the torrent plugin is supported; after that, either a magnet
    // link or a torrent-file link qualifies.
    return PluginIdentity.TORRENT.isSupported()
        && (MagnetLinkUtil.isMagnetLink(link) || TorrentLinkUtil.isTorrentFileLink(link));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The monitor is created in onCreate, so releasing it here ends clipboard listening for this
    // service instance.
    monitor.release();
    Log.d(TAG, "ClipMonitorService Destroy");
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service is only started.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // When the music bar helper says not to keep running, a stop is requested, yet START_STICKY is
    // still returned for the case where the system kills the service while it runs.
    if (!MusicBarHelper.shouldKeepRunning()) {
      stopSelf();
    }
    return START_STICKY;
  }
}
