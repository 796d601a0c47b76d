/*
 * Image view that turns continuously, one turn every 25 seconds, and when stopped can keep the
 * angle it reached instead of snapping back. stopRotation estimates that angle from the elapsed
 * clock time and stores it as the view's rotation, so the next animation turns on top of it.
 */
package com.alvatix.premium.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotatableImageView extends ImageView {
  private Animation rotateAnimation;

  private long accumulatedAngle = 0;
  private long startTime = 0;
  private boolean rotating = false;
  private boolean rotateOnStop = false;

  public RotatableImageView(Context context) {
    super(context);
    initAnimation();
  }

  public RotatableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAnimation();
  }

  public RotatableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAnimation();
  }

  @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
  public RotatableImageView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initAnimation();
  }

  private void initAnimation() {
    // The pivot is the view's centre, and the linear interpolator keeps the speed constant, so
    // elapsed time converts straight to angle.
    rotateAnimation = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(25000);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setRepeatMode(Animation.RESTART);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setFillAfter(true);
  }

  public void setShouldRotateOnStop(boolean rotateOnStop) {
    this.rotateOnStop = rotateOnStop;
  }

  public boolean getShouldRotateOnStop() {
    return rotateOnStop;
  }

  /**
   * Returns false and leaves the running animation alone if it is already rotating.
   */
  public boolean startRotation() {
    if (!rotating) {
      rotating = true;
      this.startAnimation(rotateAnimation);
      startTime = System.currentTimeMillis();
      return true;
    }

    return false;
  }

  public boolean stopRotation() {
    if (rotating) {
      rotating = false;

      long timePassed = System.currentTimeMillis() - startTime;
      // Multiplying before dividing keeps precision in long math: 10000 ms gives 360 * 10000 /
      // 25000 = 144 degrees; with 300 already stored, 444 % 360 leaves 84.
      accumulatedAngle += (360l * timePassed / 25000);
      accumulatedAngle %= 360l;

      // Without this step, clearing the animation returns the image to its resting rotation; the
      // angle is still accumulated for the next stop.
      if (getShouldRotateOnStop()) {
        ViewCompat.setRotation(this, accumulatedAngle);
      }
      this.clearAnimation();
      return true;
    }

    return false;
  }

}
