/*
 * Shows a sliding tip over an activity when the light sensor reports a dark reading and night mode
 * is off. Lifecycle callbacks register the sensor listener on resume and unregister it on pause,
 * removing any visible tip at once. Sensor events decide whether to show the tip. The tip slides
 * in from the right edge, and once it is fully in it posts its own slide-out on the UI handler; a
 * click can also dismiss it. The tip view, the dismiss runnable and the content frame are shared
 * by all these paths, and a non-null tipLayout marks a tip on screen.
 */
package com.alvatix.premium.nightmode.observer;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mobiu.downloader.R;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.nightmode.view.DarkLightTipLayout;
import com.alvatix.util.ProductionEnv;

import app.download.AnalyticsManager;
import android.arch.lifecycle.LifecycleObserver;
import app.download.NightModeConfig;
import common.NightModeGuide;
import common.NightModeHelper;
import android.arch.lifecycle.OnLifecycleEvent;

public final class LightSensorObserver
    implements SensorEventListener, View.OnClickListener, LifecycleObserver {

  private final SensorManager sensorManager;
  private FrameLayout contentView;
  private final AppCompatActivity activity;
  /**
   * Non-null only while a tip is attached to contentView; showTip checks it to avoid adding a
   * second tip, and removeTip clears it.
   */
  private DarkLightTipLayout tipLayout;
  /**
   * Pixel distance of the slide: the tip is shifted right by this much when hidden.
   */
  private final int tipWidth;
  /**
   * Posted on the UI handler to start the slide-out; it is kept as one instance so removeCallbacks
   * can cancel exactly this post.
   */
  private final Runnable dismissRunnable;
  private Sensor lightSensor;
  public static final Companion Companion = new Companion();
  /**
   * Set once when the class is loaded, so the tip delay counts seconds from then rather than from
   * the construction of this observer.
   */
  private static final long startTimeSec = System.currentTimeMillis() / 1000;

  public LightSensorObserver(AppCompatActivity activity,
      SensorManager sensorManager) {
    this.activity = activity;
    this.sensorManager = sensorManager;
    this.dismissRunnable = new Runnable() {
      @Override
      public final void run() {
        LightSensorObserver.this.animateTipOut();
      }
    };
    if (this.sensorManager != null) {
      // 5 is Sensor.TYPE_LIGHT
      this.lightSensor = this.sensorManager.getDefaultSensor(5);
    }

    this.tipWidth = this.activity.getResources()
        .getDimensionPixelSize(R.dimen.je);
    // If the content view is missing or is not a FrameLayout, contentView stays null, and the
    // resume, pause and sensor paths then do nothing.
    try {
      this.contentView = (FrameLayout) this.activity.findViewById(android.R.id.content);
    } catch (Exception e) {
      ProductionEnv.throwExceptForDebugging(e);
    }
  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
  private final void onResume() {
    if ((this.sensorManager != null) && (this.lightSensor != null)) {
      if (this.contentView == null) {
        return;
      }
      // Delay value 3 is SensorManager.SENSOR_DELAY_NORMAL.
      this.sensorManager.registerListener(this, this.lightSensor, 3);
    }
  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
  private final void onPause() {
    if ((this.sensorManager != null) && (this.lightSensor != null)) {
      if (this.contentView == null) {
        return;
      }
      this.sensorManager.unregisterListener(this);
      // A tip still on screen is removed without animation, and its pending dismissal is cancelled
      // so it cannot run after pause.
      if (this.tipLayout != null) {
        PhoenixApplication.getUiHandler().removeCallbacks(this.dismissRunnable);
        this.removeTip();
      }
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    Sensor sensor = event.sensor;
    if (sensor.getType() == Sensor.TYPE_LIGHT) {
      // For a light sensor, the first value is the ambient level in lux.
      float value = event.values[0];
      if (!this.activity.isFinishing() && this.contentView != null) {
        if (!NightModeConfig.Companion.isDarkLight(value)) {
          return;
        }

        if (NightModeHelper.isNightModeEnabled(this.activity)) {
          return;
        }

        // Example: with a tip delay of 60 seconds, dark readings in the first 59 seconds after
        // class load are ignored. After that each dark reading may show the tip, limited by
        // canShowTip and by showTip ignoring calls while a tip is up.
        if (System.currentTimeMillis() / 1000 - startTimeSec >=
            NightModeConfig.Companion.getTipDelaySeconds()) {
          if (!NightModeConfig.Companion.canShowTip()) {
            return;
          }

          this.showTip();
        }
      }
    }

  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Accuracy changes are not relevant for the tip.
  }

  private final void showTip() {
    if (this.tipLayout != null) {
      return;
    }

    this.tipLayout = new DarkLightTipLayout(this.activity);
    DarkLightTipLayout tip = this.tipLayout;

    tip.setOnClickListener(this);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.RIGHT;
    params.topMargin = this.activity.getResources()
        .getDimensionPixelSize(R.dimen.jd);

    tip.setLayoutParams(params);
    this.contentView.addView(this.tipLayout);
    // The fraction runs from 0 to 1 over 200 ms, and the translation tipWidth * (1 - fraction)
    // moves the tip from fully hidden to its resting place; with tipWidth 300 it sits 150 px to
    // the right halfway through.
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
    valueAnimator.addUpdateListener((
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public final void onAnimationUpdate(ValueAnimator animation) {
            float value = animation.getAnimatedFraction();
            DarkLightTipLayout layout = LightSensorObserver.this.tipLayout;
            if (layout != null) {
              layout.setTranslationX((float) LightSensorObserver.this.tipWidth * (1 - value));
            }

            // Slide-in finished: schedule the automatic dismissal.
            if (value >= 1f) {
              PhoenixApplication.getUiHandler()
                  .postDelayed(LightSensorObserver.this.dismissRunnable,
                      (long) NightModeConfig.Companion.getTipDurationMillis());
            }

          }
        }));
    valueAnimator.setDuration(200L);
    valueAnimator.start();
    // The tip is recorded as shown as soon as the animation starts, so canShowTip sees this
    // showing on the next sensor reading.
    NightModeConfig.Companion.markTipShown();
    AnalyticsManager.getInstance().report((new ReportPropertyBuilder()).setEventName("Exposure")
        .setAction("night_mode")
        .setProperty("card_id", (Object) 3002)
        .setProperty("position_source", (Object) "night_mode_dark_light_tip"));
  }

  private final void animateTipOut() {
    if (this.tipLayout != null) {
      // This reverses the slide-in: the translation grows from 0 to tipWidth, and the tip is
      // detached once the fraction reaches 1.
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
      valueAnimator.addUpdateListener((
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
              float value = animation.getAnimatedFraction();
              if (LightSensorObserver.this.tipLayout != null) {
                LightSensorObserver.this.tipLayout
                    .setTranslationX(value * (float) LightSensorObserver.this.tipWidth);
              }

              if (value >= 1f) {
                LightSensorObserver.this.removeTip();
              }

            }
          }));
      valueAnimator.setDuration(200L);
      valueAnimator.start();
    }
  }

  private final void removeTip() {
    // Clearing tipLayout lets a later dark reading show a new tip, and makes any further animation
    // updates skip the detached view.
    this.contentView.removeView(this.tipLayout);
    this.tipLayout = null;
  }

  @Override
  public void onClick(View v) {
    // The automatic dismissal is cancelled first, so only this click starts the slide-out.
    PhoenixApplication.getUiHandler().removeCallbacks(this.dismissRunnable);
    this.animateTipOut();
    AnalyticsManager.getInstance().report((new ReportPropertyBuilder())
        .setEventName("Click")
        .setAction("night_mode_tip"));
    NightModeGuide.Companion.onTipClicked();
  }

  public static final class Companion {

    private Companion() {
    }
  }
}
