/*
 * Floating-window size presets in dp: EDIT is 240×240 and NORMAL is 200×200, but NORMAL takes
 * EDIT's size when the large-window flag is on. getRatioSize fits a video inside a preset, keeping
 * its aspect ratio.
 */
package com.alvatix.premium.playback.window;

import android.content.Context;
import android.util.Pair;

import com.wandoujia.base.config.GlobalConfig;

import app.download.DensityUtil;

public enum DisplayMode {
   EDIT(240, 240),
   /**
    * The flag is read on every call, so a change takes effect on the next size calculation.
    */
   NORMAL(200, 200) {
      @Override
      public int getMaxHeight() {
         int maxHeight;
         if(GlobalConfig.isLargeWindowPlayerEnabled()) {
            maxHeight = DisplayMode.EDIT.getMaxHeight();
         } else {
            maxHeight = super.getMaxHeight();
         }

         return maxHeight;
      }

      @Override
      public int getMaxWidth() {
         int maxWidth;
         if(GlobalConfig.isLargeWindowPlayerEnabled()) {
            maxWidth = DisplayMode.EDIT.getMaxWidth();
         } else {
            maxWidth = super.getMaxWidth();
         }

         return maxWidth;
      }
   };

   private int maxHeight;
   private int maxWidth;

   /**
    * Note the argument order is width then height.
    */
   private DisplayMode(int maxWidth, int maxHeight) {
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
   }

   /**
    * The longer side fills the preset and the other side scales by integer division. If dpToPx
    * turns 200 dp into 400 px, a 1920×1080 video gives 400×225 and a 1080×1920 one gives 225×400.
    * A 0×0 video divides by zero and throws ArithmeticException.
    */
   public static Pair<Integer, Integer> getRatioSize(Context context, DisplayMode mode, int videoWidth, int videoHeight) {
      int width = DensityUtil.dpToPx(context, mode.getMaxWidth());
      int maxHeight = DensityUtil.dpToPx(context, mode.getMaxHeight());
      int height = maxHeight;
      if(videoWidth >= videoHeight) {
         height = width * videoHeight / videoWidth;
      } else {
         width = maxHeight * videoWidth / videoHeight;
      }

      return new Pair(Integer.valueOf(width), Integer.valueOf(height));
   }

   public int getMaxHeight() {
      return this.maxHeight;
   }

   public int getMaxWidth() {
      return this.maxWidth;
   }
}
