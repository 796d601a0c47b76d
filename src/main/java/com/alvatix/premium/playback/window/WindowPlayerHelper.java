/*
 * Moves playback from an activity into the floating window when the user leaves by back or finish
 * (onActivityFinishing) or by the home key (HomeKeyReceiver), but only while playing and when the
 * video allows window play. PlaybackLifecycleObserver registers the home-key receiver on resume
 * and removes it on pause, and only creates it when the config enables home-key window play.
 * sendWindowIntent builds the video intent, tags where it came from, and then either goes through
 * the permission activity or hands the playback straight to the window service.
 */
package com.alvatix.premium.playback.window;

import android.app.Activity;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.mixed_list.player.feed.IFeedPlaybackController;
import com.alvatix.premium.dialog.WindowPermissionActivity;

import app.download.IntentBuilder;
import app.download.MediaContainer;
import app.download.PlaybackControllerRegistry;
import app.download.WindowPlayConfig;
import app.download.WindowPlayUtils;

public final class WindowPlayerHelper {
   public static final WindowPlayerHelper INSTANCE;

   static {
      WindowPlayerHelper helper = new WindowPlayerHelper();
      INSTANCE = helper;
   }

   private WindowPlayerHelper() {
   }

   /**
    * Activities that are not FragmentActivity, or have no registered controller, are ignored;
    * missing video info counts as window play allowed.
    */
   public static final void onActivityFinishing(Activity activity) {
      if(activity instanceof FragmentActivity) {
         PlaybackControllerRegistry registry = PlaybackControllerRegistry.INSTANCE;
         FragmentActivity fragmentActivity = (FragmentActivity)activity;
         IFeedPlaybackController controller = registry.getController(fragmentActivity);
         if(controller != null) {
            VideoDetailInfo info = controller.getVideoInfo();
            if(info == null || info.enableWindowPlay) {
               // isFinishing tells a real exit apart from an ordinary pause, so backgrounding
               // alone does not start window play.
               if(fragmentActivity.isFinishing() && controller.isPlaying()) {
                  INSTANCE.sendWindowIntent(activity, controller, false);
               }

            }
         }
      }
   }

   /**
    * Returns without doing anything when the video info or media container is null.
    */
   private final void sendWindowIntent(Context context, IFeedPlaybackController controller, boolean fromHomeKey) {
      try {
         VideoDetailInfo info = controller.getVideoInfo();
         if(info != null) {
            MediaContainer container = controller.getMediaContainer();
            if(container != null) {
               Intent intent = IntentBuilder.buildVideoIntent(info);
               if(fromHomeKey) {
                  // Only the home-key path asks for the task to move to the back.
                  intent.putExtra("move_stack_to_back", true);
                  intent.putExtra("key.from", "HomeKey");
               } else {
                  intent.putExtra("key.from", "BackPressed");
               }

               if(WindowPlayUtils.needRequestPermission()) {
                  // The transfer happens with true before the permission activity opens, which is
                  // started by a one-shot PendingIntent whose send may throw the checked
                  // CanceledException.
                  controller.transferToWindow(container, intent, true);
                  intent.setClass(context, WindowPermissionActivity.class);
                  PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
                  return;
               }

               // Reached only when no permission is needed; if window play still isn't possible,
               // playback stays where it is.
               if(!WindowPlayUtils.canPlayInWindow()) {
                  return;
               }

               controller.transferToWindow(container, intent, false);
               WindowPlaybackService.Companion.playWindow(context, intent);
            }
         }
      } catch (Throwable throwable) {
         // Every throwable is rethrown unchanged; the throw of the returned value is never
         // reached.
         throw sneakyThrow(throwable);
      }
   }

   // Rethrows the given throwable unchanged, checked or not.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so no ClassCastException occurs and checked types pass the
      // compiler.
      throw (T) thrown;
   }

   /**
    * Listens for CLOSE_SYSTEM_DIALOGS, where the system names what closed the dialogs in the
    * "reason" extra.
    */
   static final class HomeKeyReceiver extends BroadcastReceiver {
      /**
       * Holder with no members.
       */
      public static final WindowPlayerHelper.HomeKeyReceiver.Companion Companion;
      private final IFeedPlaybackController playbackController;

      static {
         WindowPlayerHelper.HomeKeyReceiver.Companion companion = new WindowPlayerHelper.HomeKeyReceiver.Companion();
         Companion = companion;
      }

      public HomeKeyReceiver(IFeedPlaybackController playbackController) {
         super();
         this.playbackController = playbackController;
      }

      private final void onHomeKeyPressed(Context context) {
         // Only while playing and when window play is allowed, matching the back-press path.
         VideoDetailInfo info = this.playbackController.getVideoInfo();
         if((info == null || info.enableWindowPlay) && this.playbackController.isPlaying()) {
            WindowPlayerHelper.INSTANCE.sendWindowIntent(context, this.playbackController, true);
         }

      }

      @Override
      public void onReceive(Context context, Intent intent) {
         // Broadcasts without a reason extra are ignored.
         String reason = intent.getStringExtra("reason");
         if(reason != null) {
            switch(reason) {
            case "homekey":
               this.onHomeKeyPressed(context);
               break;
            case "recentapps":
               // Recent apps key: nothing to do.
               break;
            default:
               break;
            }
         }

      }

      public static final class Companion {
         private Companion() {
         }
      }
   }

   public static final class PlaybackLifecycleObserver implements LifecycleObserver {
      private final Activity activity;
      private HomeKeyReceiver receiver;
      /**
       * Tracks registration so onPause never unregisters a receiver that was not registered, which
       * would throw IllegalArgumentException.
       */
      private boolean receiverRegistered;
      private final IFeedPlaybackController playbackController;

      public PlaybackLifecycleObserver(Activity activity, IFeedPlaybackController playbackController) {
         super();
         this.activity = activity;
         this.playbackController = playbackController;
      }

      /**
       * Created once on first need. While the config is off and none exists this returns null, but
       * once created it is returned even if the config later turns off.
       */
      private final HomeKeyReceiver getReceiver() {
         HomeKeyReceiver homeKeyReceiver;
         if(this.receiver != null) {
            homeKeyReceiver = this.receiver;
         } else if(!WindowPlayConfig.INSTANCE.isHomeKeyWindowPlayEnabled()) {
            homeKeyReceiver = null;
         } else {
            this.receiver = new HomeKeyReceiver(this.playbackController);
            homeKeyReceiver = this.receiver;
         }

         return homeKeyReceiver;
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
      private final void onPause() {
         if(this.getReceiver() != null && this.receiverRegistered) {
            this.activity.unregisterReceiver(this.getReceiver());
            this.receiverRegistered = false;
         }

      }

      @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
      private final void onResume() {
         // Registers on each resume; the matching onPause removes it, so the two calls alternate
         // with the lifecycle.
         if(this.getReceiver() != null) {
            IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            this.activity.registerReceiver(this.getReceiver(), filter);
            this.receiverRegistered = true;
         }

      }
   }
}
