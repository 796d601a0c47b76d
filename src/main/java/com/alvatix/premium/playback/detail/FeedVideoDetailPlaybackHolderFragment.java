/*
 * Playback holder fragment for the detail page. It creates the detail controller and, while that
 * controller is fullscreen, locks the activity orientation to the shape of the player.
 */
package com.alvatix.premium.playback.detail;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.alvatix.mixed_list.player.feed.IFeedPlaybackController;
import com.alvatix.premium.playback.feed.PlaybackHolderFragment;

import java.util.HashMap;

public final class FeedVideoDetailPlaybackHolderFragment extends PlaybackHolderFragment {
   private boolean immersive;
   private HashMap viewCache;

   /**
    * Returns null when no controller exists or it does not implement the detail interface, so
    * callers must check for null.
    */
   private final IFeedVideoDetailPlaybackController getDetailController() {
      IFeedPlaybackController controller = this.getPlaybackController();
      IFeedVideoDetailPlaybackController detailController;
      if(controller instanceof IFeedVideoDetailPlaybackController) {
         detailController = (IFeedVideoDetailPlaybackController)controller;
      } else {
         detailController = null;
      }

      return detailController;
   }

   @Override
   protected IFeedPlaybackController createPlaybackController(FragmentActivity activity) {
      return (IFeedPlaybackController)(new FeedVideoDetailPlaybackControllerImpl(activity));
   }

   @Override
   public void onPlayerSizeChanged(int width, int height) {
      IFeedVideoDetailPlaybackController controller = this.getDetailController();
      if(controller != null && controller.isFullscreen()) {
         // For example, 1920×1080 requests landscape; a square player gives portrait, because
         // width > height is false.
         this.requestOrientation(width > height ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

   }

   @Override
   protected boolean isImmersive() {
      // Reports the immersive field, which starts false and is not set anywhere in this class.
      return this.immersive;
   }

   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Runs after the base teardown; clearViewCache tolerates a cache that was never created.
      this.clearViewCache();
   }
}
