/*
 * Turns raw sensor angles into a five-state device orientation and tells the listener only when
 * that state really changes. After startDetection or stopDetection the state is UNKNOWN, so the
 * first recognised angle becomes a silent baseline and only later changes reach the listener.
 * Angles that fall between the bands keep the last state, which acts as hysteresis.
 */
package com.alvatix.premium.playback.detail;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.alvatix.util.ProductionEnv;

public class DeviceOrientationHelper extends OrientationEventListener {
   /**
    * The last recognised orientation; UNKNOWN means no baseline has been taken yet.
    */
   private DeviceOrientation currentOrientation;
   private DeviceOrientationListener listener;

   public DeviceOrientationHelper(Context context, DeviceOrientationHelper.DeviceOrientationListener listener) {
      // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
      super(context, 3);
      this.currentOrientation = DeviceOrientationHelper.DeviceOrientation.UNKNOWN;
      this.listener = listener;
   }

   /**
    * Reads the system auto-rotate setting; only a stored value of 1 counts as enabled, and a null
    * context or a missing setting gives false.
    */
   public static boolean isAutoRotationEnabled(Context context) {
      if(context == null) {
         return false;
      } else {
         try {
            int rotation = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation");
            if(rotation == 1) {
               return true;
            } else {
               return false;
            }
         } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   @Override
   public void onOrientationChanged(int degrees) {
      ProductionEnv.debugLog("orientation", "onOrientationChanged: " + degrees);
      DeviceOrientation orientation;
      // Portrait covers 0–30 and 330–360. The bands are 60–120, 150–210 and 240–300, so 90 gives
      // REVERSE_LANDSCAPE and 270 gives LANDSCAPE; 45, 135, 225, 315 and ORIENTATION_UNKNOWN (-1)
      // give null.
      if((degrees < 0 || degrees > 30) && (degrees < 330 || degrees > 360)) {
         if(degrees >= 60 && degrees <= 120) {
            orientation = DeviceOrientation.REVERSE_LANDSCAPE;
         } else if(degrees >= 150 && degrees <= 210) {
            orientation = DeviceOrientation.REVERSE_PORTRAIT;
         } else if(degrees >= 240 && degrees <= 300) {
            orientation = DeviceOrientation.LANDSCAPE;
         } else {
            orientation = null;
         }
      } else {
         orientation = DeviceOrientation.PORTRAIT;
      }

      // A null result or an unchanged bucket leaves both the state and the listener untouched.
      if(orientation != null && orientation != this.currentOrientation) {
         // The first bucket after a reset is only recorded, so enabling detection never fires a
         // callback by itself.
         if(this.currentOrientation != DeviceOrientation.UNKNOWN) {
            this.listener.onDeviceOrientationChanged(orientation);
         }

         this.currentOrientation = orientation;
      }

   }

   public void startDetection() {
      // If the device cannot detect orientation, nothing is enabled and the state is left as it
      // was.
      if(this.canDetectOrientation()) {
         this.enable();
         this.currentOrientation = DeviceOrientation.UNKNOWN;
      }

   }

   public void stopDetection() {
      this.disable();
      this.currentOrientation = DeviceOrientation.UNKNOWN;
      ProductionEnv.debugLog("orientation", "disable listener");
   }

   public static enum DeviceOrientation {
      UNKNOWN,
      PORTRAIT,
      LANDSCAPE,
      REVERSE_PORTRAIT,
      REVERSE_LANDSCAPE;

      private DeviceOrientation() {
      }
   }

   public interface DeviceOrientationListener {
      void onDeviceOrientationChanged(DeviceOrientationHelper.DeviceOrientation orientation);
   }
}
