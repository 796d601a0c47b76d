/*
 * Shows a loading panel whose progress bar advances by random steps on a main-thread timer, and
 * switches to a failure panel with retry text when time runs out or the bar would reach 100.
 * showLoading resets the counters and posts progressTask every 100 ms; each run works out a step
 * from the ticks and progress left, then posts itself again. The running flag stops a second
 * showLoading from starting a parallel chain, and showFailure, stop and detaching from the window
 * all remove the pending task.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;

import java.util.Random;

public class LoadingTorrentView extends LinearLayout {

  @BindView(R.id.a43)
  TextView titleTv;
  @BindView(R.id.ka)
  ProgressBar progressBar;
  @BindView(R.id.a44)
  TextView retryTv;

  /**
   * At 100 ms per tick, 600 ticks give the bar at most 60 seconds before showFailure.
   */
  private int maxTicks = 600;
  private int tickCount = 0;
  private float progress = 0f;
  private Handler handler = new Handler(Looper.getMainLooper());
  private Random random = new Random();
  /**
   * Chosen once in init, so every restart of the same view ramps toward the same value.
   */
  private int targetProgress;
  private boolean running;
  private int rampTicks = 100;  // Ramp up for first 10 seconds (100 ticks)

  private Runnable progressTask = new Runnable() {
    @Override
    public void run() {
      // Cleared first so that any early return leaves running false; only a reschedule sets it
      // again, which lets a later showLoading start a fresh chain.
      running = false;
      // A hidden bar or view ends the chain silently, without showing failure.
      if (progressBar.getVisibility() == GONE || getVisibility() == GONE) {
        return;
      }

      int remainingTicks = maxTicks - tickCount;
      float remainingProgress = 100f - progress;

      if (remainingTicks <= 0) {
        showFailure();
        return;
      }

      // Calculate base increment
      float avgIncrement;
      // During the first rampTicks ticks the step aims to reach targetProgress by the end of the
      // ramp: at tick 0 with target 70, 70 / 100 = 0.7 per tick. After that the rest of the bar is
      // spread over the ticks left, e.g. progress 65 at tick 100 gives 35 / 500 = 0.07.
      if (progress < targetProgress && tickCount < rampTicks) {
        int rampTickRemaining = rampTicks - tickCount;
        avgIncrement = (targetProgress - progress) / rampTickRemaining;
      } else {
        avgIncrement = remainingProgress / remainingTicks;
      }

      // Apply random factor (0 to 1.5x)
      float randomFactor = random.nextInt(Math.max(1, (int) (100 * avgIncrement * 1.5f))) / 100f;
      // The step is a random multiple of 0.01 below avgIncrement * 1.5; for 0.7 the bound is 105,
      // giving 0.00 to 1.04 and about three quarters of avgIncrement on average. Math.max keeps
      // the nextInt bound at least 1, because nextInt rejects 0, so tiny averages give a step of
      // 0.
      float increment = randomFactor;

      progress += increment;
      // Reaching 100 is treated as failure, not completion.
      if (progress >= 100) {
        showFailure();
        return;
      }
      progressBar.setProgress((int) progress);
      tickCount++;
      if (tickCount < maxTicks) {
        running = true;
        handler.postDelayed(this, 100);  // 100ms per tick
      } else {
        showFailure();
      }
    }
  };

  public LoadingTorrentView(Context context) {
    super(context);
    init(context);
  }

  public LoadingTorrentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LoadingTorrentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    setOrientation(LinearLayout.VERTICAL);
    inflate(context, R.layout.l5, this);
    ButterKnife.bind(this);

    progressBar.setMax(100);
    tickCount = 0;
    progress = 0f;
    maxTicks = 600;
    rampTicks = 100;
    progressBar.setProgress((int) progress);
    targetProgress = random.nextInt(20) + 60; // Random 60% to 79%
  }

  public void showLoading() {
    retryTv.setVisibility(GONE);
    titleTv.setVisibility(VISIBLE);
    progressBar.setVisibility(VISIBLE);
    titleTv.setText(com.wandoujia.rpc.R.string.loading);
    setVisibility(VISIBLE);
    startProgress();
  }

  public void showFailure() {
    retryTv.setVisibility(VISIBLE);
    titleTv.setVisibility(VISIBLE);
    progressBar.setVisibility(GONE);
    titleTv.setText(com.wandoujia.rpc.R.string.video_info_query_failure);
    setVisibility(VISIBLE);
    progress = 0;
    progressBar.setProgress((int) progress);
    cancelProgress();
  }

  public void stop() {
    cancelProgress();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelProgress();
  }

  private void startProgress() {
    if (running) {
      return;
    }
    running = true;
    tickCount = 0;
    progress = 0;
    progressBar.setProgress((int) progress);
    handler.postDelayed(progressTask, 100); // 100ms per tick
  }

  private void cancelProgress() {
    running = false;
    handler.removeCallbacks(progressTask);
  }

  public void setOnClickRetryListener(View.OnClickListener listener) {
    retryTv.setOnClickListener(listener);
  }
}
