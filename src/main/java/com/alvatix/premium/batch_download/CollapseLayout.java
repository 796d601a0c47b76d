/*
 * Frame layout that inflates its own child layout and remembers its full height for collapsing and
 * expanding. The expanded height is captured in a posted runnable, once a layout pass has given a
 * measured height. Duration, collapse height and listener are plain settings. A running animator
 * is cancelled when the view leaves the window.
 */
package com.alvatix.premium.batch_download;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mobiu.downloader.R;

public class CollapseLayout extends FrameLayout {

    private int expandedHeight;
    private int collapseHeight;

    private long animationDuration;
    private ValueAnimator animator;

    private boolean ready;

    private Listener listener;

    public CollapseLayout(Context context) {
        super(context);
        init();
    }

    public CollapseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollapseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.g7, this, true);

        ready = true;
        // Default animation length in milliseconds, replaceable through setAnimationDuration.
        animationDuration = 88;

        measureHeight();
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setCollapseHeight(int collapseHeight) {
        this.collapseHeight = collapseHeight;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Posting defers the read until the view has been measured; a height already recorded above
     * zero is kept, so later calls don't overwrite it.
     */
    private void measureHeight() {
        post(new Runnable() {
            @Override
            public void run() {
                if (expandedHeight <= 0) {
                    expandedHeight = getMeasuredHeight();
                }
            }
        });
    }

    /**
     * Needs layout params to be present, as they are once the view sits in a parent; requestLayout
     * makes the new height take effect on the next layout pass.
     */
    private void setHeight(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling and dropping the update listeners stops further updates to a view that is no
        // longer attached.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    public interface Listener {

    }
}
