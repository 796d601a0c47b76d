/*
 * Keeps a loading animation on a child image running only while this view is shown on screen.
 * After inflation it loads the animation with a linear interpolator and finds the image among its
 * children. Attaching to a window and every setVisibility call then re-check shouldBeAnimating to
 * start or clear it. updateAnimation uses the image without a null check, so the layout must
 * contain it.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobiu.downloader.R;

public class FabLoadingView extends RelativeLayout {
    private Animation loadingAnimation;
    private ImageView loadingImage;

    public FabLoadingView(Context context) {
        super(context);
    }

    public FabLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here rather than in the constructors because the child image exists only once
        // inflation has finished, and all three constructors rely on this step.
        this.loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.v);
        this.loadingAnimation.setInterpolator(new LinearInterpolator());
        this.loadingImage = (ImageView) findViewById(R.id.ka);
        setClickable(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    private void updateAnimation() {
        if (shouldBeAnimating()) {
            this.loadingImage.startAnimation(this.loadingAnimation);
        } else {
            this.loadingImage.clearAnimation();
        }
    }

    /**
     * isShown is true only when this view and every ancestor are visible and attached to a window,
     * so a hidden parent also stops the animation. Subclasses may override the rule.
     */
    protected boolean shouldBeAnimating() {
        return isShown();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }
}
