/*
 * A frame that plays a loading animation on its image child only while the frame is shown. The
 * animation is started or cleared again when the view attaches, detaches or has its visibility
 * set.
 */
package com.alvatix.premium.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobiu.downloader.R;

public class LoadingTipsView extends FrameLayout {

  private ImageView loadingImage;
  private Animation loadingAnimation;

  public LoadingTipsView(Context context) {
    super(context);
  }

  public LoadingTipsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoadingTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The animation is loaded once, when the layout is inflated, and reused. The linear
    // interpolator keeps its speed constant.
    loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.v);
    loadingAnimation.setInterpolator(new LinearInterpolator());
    // This relies on the inflated layout having an R.id.a6e image child. A view built in code
    // without inflation leaves loadingImage null.
    loadingImage = (ImageView) findViewById(R.id.a6e);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    updateAnimation();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the animation once the view leaves the window, whatever its visibility is.
    loadingImage.clearAnimation();
  }

  private void updateAnimation() {
    if (shouldShowLoading()) {
      loadingImage.startAnimation(loadingAnimation);
    } else {
      loadingImage.clearAnimation();
    }
  }

  protected boolean shouldShowLoading() {
    // isShown is true only if this view and all its ancestors are visible and attached, so a
    // parent that is hidden also stops the animation here.
    return isShown();
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Checks again after this view's own visibility changes. A change to an ancestor's visibility
    // does not call this method.
    updateAnimation();
  }
}
