/*
 * Detail-page playback controller that adds immersive mode, window-play eligibility and
 * vertical-video tracking to the feed controller. Most interface methods forward to inherited
 * ones. While immersed, orientation callbacks are ignored and the controls are hidden.
 */
package com.alvatix.premium.playback.detail;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.alvatix.playerv2.views.PlaybackControlView;
import com.alvatix.playerv2.views.PlaybackView;
import com.alvatix.premium.playback.feed.FeedPlaybackControllerImpl;

import app.download.DensityUtil;
import app.download.DetailMediaContainer;
import app.download.MediaContainer;
import app.download.WindowPlayUtils;

public final class FeedVideoDetailPlaybackControllerImpl extends FeedPlaybackControllerImpl implements IFeedVideoDetailPlaybackController {
   private boolean immersed;
   /**
    * When true and not in fullscreen, getComponentType picks the IMMERSE control set instead of
    * the base choice.
    */
   private boolean immerseEnabled;
   /**
    * Set in onVideoSizeChanged for detail containers and cleared by reset.
    */
   private boolean verticalVideo;

   public FeedVideoDetailPlaybackControllerImpl(FragmentActivity activity) {
      super(activity);
   }

   public boolean isImmersed() {
      return this.immersed;
   }

   @Override
   public boolean isFullscreen() {
      return this.isInFullscreen();
   }

   @Override
   public boolean canSwitchToWindow() {
      // Switching to the window needs window play to be possible, a DetailMediaContainer as the
      // current container, and active playback.
      if(!WindowPlayUtils.canPlayInWindow()) {
         return false;
      } else {
         boolean canSwitch;
         if(this.getCurrentContainer() instanceof DetailMediaContainer && this.isPlaying()) {
            canSwitch = true;
         } else {
            canSwitch = false;
         }

         return canSwitch;
      }
   }

   @Override
   public boolean hasPlayback() {
      return this.hasActivePlayback();
   }

   @Override
   public void hideControlView() {
      PlaybackView playbackView = this.getPlaybackView();
      if(playbackView != null) {
         playbackView.hideControls();
      }

   }

   @Override
   public void setImmersed(boolean immersed) {
      // The flag is stored before setImmersiveMode runs; leaving immersion does not bring the
      // controls back.
      this.immersed = immersed;
      this.setImmersiveMode(immersed);
      if(immersed) {
         this.hideControlView();
      }

   }

   @Override
   public void resumePlayback() {
      this.resume();
   }

   @Override
   public void onDeviceOrientationChanged(DeviceOrientationHelper.DeviceOrientation orientation) {
      // While immersed, device rotation does not reach the base controller's fullscreen handling.
      if(!this.isImmersed()) {
         super.onDeviceOrientationChanged(orientation);
      }

   }

   @Override
   public void onVideoSizeChanged(int width, int height) {
      // For example, on a 1080×1920 screen a 720×1280 video gives 1280·1080 = 1382400 ≥ 720·1920 =
      // 1382400, so it counts as vertical.
      if(this.getCurrentContainer() instanceof DetailMediaContainer) {
         // The video is at least as tall, relative to its width, as the screen.
         this.verticalVideo = height * DensityUtil.getScreenWidth((Context)this.getActivity()) >= width * DensityUtil.getScreenHeight((Context)this.getActivity());
      }

      super.onVideoSizeChanged(width, height);
   }

   @Override
   protected PlaybackControlView.ComponentType getComponentType(MediaContainer mediaContainer, boolean fullscreen) {
      if(!fullscreen && this.immerseEnabled) {
         return PlaybackControlView.ComponentType.IMMERSE;
      } else {
         return super.getComponentType(mediaContainer, fullscreen);
      }
   }

   @Override
   public void reset() {
      // Cleared before the base reset so no stale value survives into the next video.
      this.verticalVideo = false;
      super.reset();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * Empty and without a super call, so the base class's onStop behaviour does not run for this
    * controller.
    */
   @Override
   protected void onStop() {
   }
}
