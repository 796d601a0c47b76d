/*
 * Foreground service that hosts the floating-window player and is driven by action strings in its
 * start intents. onCreate builds the notification and its RemoteViews; the first start command
 * creates the WindowPlaybackController; WINDOW_PLAY wires the close button, gives the views to the
 * controller, enters the foreground under id 101 and then hands over the play info. The controller
 * calls updateRemoteView to repost the notification, and if that fails the service rebuilds the
 * pair and re-enters the foreground.
 */
package com.alvatix.premium.playback.window;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.mobiu.downloader.R;

import app.download.Logger;
import app.download.WindowPlaybackController;
import app.download.WindowPlaybackHost;

public class WindowPlayService extends Service implements WindowPlaybackHost {
   private Context appContext;
   /**
    * Created lazily in onStartCommand, so it is null until the first start command; other
    * callbacks check for that.
    */
   private WindowPlaybackController playerController;
   public NotificationManager notificationManager;
   /**
    * Always replaced together with remoteViews by buildRemoteViews, since the notification embeds
    * those views.
    */
   public Notification notification;
   public RemoteViews remoteViews;

   private Intent buildCloseIntent() {
      // Targets this same service, so a tap on the close button comes back through onStartCommand
      // as WINDOW_CLOSE.
      Intent intent = new Intent(this, WindowPlayService.class);
      intent.setAction("com.alvatix.premium.WINDOW_CLOSE");
      return intent;
   }

   /**
    * Side effect: also replaces this.notification. The returned views must be used with that new
    * notification, so callers assign both at once.
    */
   private RemoteViews buildRemoteViews() {
      RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.mh);
      NotificationCompat.Builder builder = (new NotificationCompat.Builder(this)).setSmallIcon(R.drawable.ic_stat_alvatix).setContent(views).setAutoCancel(false);
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
         // Visibility 1 is NotificationCompat.VISIBILITY_PUBLIC, applied only above Lollipop.
         builder.setVisibility(1);
      }

      this.notification = builder.build();
      return views;
   }

   private void stopWindowPlaybackService() {
      // Stops WindowPlaybackService, a different service class, on every start command.
      this.stopService(new Intent(this, WindowPlaybackService.class));
   }

   @Override
   public void updateRemoteView() {
      Logger.log("WindowPlayService.updateRemoteView");

      try {
         // Uses the same id as startForeground, so this updates the foreground notification. On
         // failure the foreground is dropped and a fresh views and notification pair, with the
         // close action, is rebound to the player and posted.
         this.notificationManager.notify(101, this.notification);
      } catch (Exception e) {
         this.removeForeground();
         this.remoteViews = this.buildRemoteViews();
         this.remoteViews.setOnClickPendingIntent(R.id.a61, PendingIntent.getService(this.getApplicationContext(), 0, this.buildCloseIntent(), 0));
         this.playerController.installViews(this.remoteViews);
         this.startForeground(101, this.notification);
      }

   }

   @Override
   public IBinder onBind(Intent intent) {
      // Not bindable; it only runs when started.
      return null;
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // Refreshes the player size after, for example, a rotation; skipped if no start command has
      // arrived yet.
      if(this.playerController != null) {
         this.playerController.refreshPlayerSizeIfNeeded();
      }

   }

   @Override
   @TargetApi(17)
   public void onCreate() {
      // Captured before super.onCreate so it is ready for the controller built later.
      this.appContext = this.getApplicationContext();
      super.onCreate();
      this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      this.remoteViews = this.buildRemoteViews();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if(this.playerController != null) {
         // The controller is stopped only if one was ever created.
         this.playerController.stop();
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if(this.playerController == null) {
         this.playerController = new WindowPlaybackController(this.appContext, this);
      }

      // Runs for every start command, including ones with a null intent or action.
      this.stopWindowPlaybackService();
      if(intent != null && intent.getAction() != null) {
         if(intent.getAction().equals("com.alvatix.premium.WINDOW_HIDE")) {
            // HIDE calls hide(false) and CLOSE calls hide(true); the flag's effect is decided
            // inside the controller.
            this.playerController.hide(false);
         } else if(intent.getAction().equals("com.alvatix.premium.WINDOW_CLOSE")) {
            this.playerController.hide(true);
         } else if(intent.getAction().equals("com.alvatix.premium.WINDOW_INIT")) {
            this.playerController.initVideoPlayer();
         } else if(intent.getAction().equals("com.alvatix.premium.WINDOW_PLAY")) {
            // The order matters: the views must carry the close action and be installed before
            // startForeground posts them, and the play info is passed last.
            this.remoteViews.setOnClickPendingIntent(R.id.a61, PendingIntent.getService(this.getApplicationContext(), 0, this.buildCloseIntent(), 0));
            Logger.log("WindowPlayService.onStartCommand");
            this.playerController.installViews(this.remoteViews);
            this.startForeground(101, this.notification);
            this.playerController.installPlayInfo(intent);
         }

         // 2 is START_NOT_STICKY, so the system does not restart the service after killing it.
         return 2;
      } else {
         return 2;
      }
   }

   @Override
   public void removeForeground() {
      // Passing true also removes the notification.
      this.stopForeground(true);
   }
}
