/*
 * Offers night mode through a dialog once a fixed delay has passed since the class was loaded.
 * Each resume either shows the hint right away or posts it for the remaining time. Pause cancels
 * any posted hint, so a delayed hint fires only while the activity is resumed.
 */
package com.alvatix.premium.nightmode.observer;

import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

import android.arch.lifecycle.LifecycleObserver;
import app.download.NightModeConfig;
import app.download.NightModeDelegate;
import common.NightModeHelper;
import android.arch.lifecycle.OnLifecycleEvent;

public final class NightModeHintDialogObserver implements LifecycleObserver {

  private final AppCompatActivity activity;
  /**
   * Kept as one instance so onPause can cancel the post made in onResume.
   */
  private Runnable hintRunnable;
  private boolean hintScheduled;
  public static final Companion Companion = new Companion();
  /**
   * Set when the class is loaded; elapsed time is measured from here.
   */
  private static final long startTimeSec = System.currentTimeMillis() / 1000;

  public NightModeHintDialogObserver(AppCompatActivity activity) {
    this.activity = activity;
    this.hintRunnable = new Runnable() {
      @Override
      public final void run() {
        NightModeHintDialogObserver.this.showHint();
      }
    };
  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
  private final void onResume() {
    long currentSeconds = System.currentTimeMillis() / 1000 - startTimeSec;
    // Example: with a 30 second delay and 10 seconds elapsed, the hint is posted 20000 ms later;
    // once more than 30 seconds have passed, it is shown immediately.
    if (currentSeconds > (long) NightModeConfig.Companion.getHintDelaySeconds()) {
      this.showHint();
    } else {
      // Wait for the remaining part of the delay.
      PhoenixApplication.getUiHandler()
          .postDelayed(this.hintRunnable,
              (NightModeConfig.Companion.getHintDelaySeconds() - currentSeconds) * 1000);
      this.hintScheduled = true;
    }

  }

  @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
  private final void onPause() {
    if (this.hintScheduled) {
      PhoenixApplication.getUiHandler().removeCallbacks(this.hintRunnable);
      this.hintScheduled = false;
    }

  }

  /**
   * Offers night mode once the delay is over, while it is off and available, within the tip's
   * limits (NightModeConfig): turning it on applies it at once.
   */
  private final void showHint() {
    if (NightModeHelper.isNightModeEnabled(this.activity)) {
      return;
    }
    if (this.activity.isFinishing() || !Config.isNightModeAvailable()
        || !NightModeConfig.Companion.canShowTip()) {
      return;
    }
    // The hint is marked as shown before the dialog appears, so later resumes see it through
    // canShowTip even if the user cancels.
    NightModeConfig.Companion.markTipShown();
    new AlertDialog.Builder(this.activity)
        .setMessage(com.wandoujia.rpc.R.string.night_mode_tip)
        .setPositiveButton(com.wandoujia.rpc.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Config.setNightModeEnabled(true);
            NightModeDelegate.apply();
            // Recreating the activity redraws it with the newly applied mode.
            activity.recreate();
          }
        })
        .setNegativeButton(com.wandoujia.rpc.R.string.cancel, null)
        .show();
  }

  public static final class Companion {

    private Companion() {
    }
  }
}
