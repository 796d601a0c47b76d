/*
 * Displays a dismissible guide overlay whose guide image slides upward in an endless loop.
 * Inflation wires the close button and schedules the animation 400 ms later, and it starts only if
 * the view is still attached. The animated value drives guideImage's translationY. Detaching ends
 * the animator. Tapping the close button removes the view from its parent and then calls the
 * optional OnDismissListener.
 */
package com.alvatix.premium.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobiu.downloader.R;

import app.download.DensityUtil;

public class EnjoyVideoGuideView extends RelativeLayout {
    private ImageView guideImage;
    private ImageView scrollImage;
    private ValueAnimator animator;
    private OnDismissListener dismissListener;

    public EnjoyVideoGuideView(Context context) {
        this(context, null);
    }

    public EnjoyVideoGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnjoyVideoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable, the overlay consumes touches so they do not reach views underneath.
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the animation when the view was detached within the delay.
                if (getWindowToken() == null) {
                    return;
                }
                startAnimation();
            }
        }, 400);
    }

    private void initViews() {
        guideImage = findViewById(R.id.a_l);
        scrollImage = findViewById(R.id.go);
        findViewById(R.id.fw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(EnjoyVideoGuideView.this);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // end() fires onAnimationEnd, which drops the hardware layer, before the listeners are
            // cleared.
            animator.end();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    private void startAnimation() {
        int offset = DensityUtil.dpToPx(getContext(), 30);
        // Travel is the scroll image's measured height less 30 dp. For example, 300 px high at 2x
        // density gives 300 - 60 = 240, so guideImage moves from 0 to -240 px every 1500 ms.
        animator = ValueAnimator.ofInt(0, scrollImage.getMeasuredHeight() - offset);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A hardware layer is kept for the animation's whole run and released in
                // onAnimationEnd.
                guideImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                guideImage.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                guideImage.setTranslationY(-value);
            }
        });
        animator.start();
    }

    public void setCallback(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
