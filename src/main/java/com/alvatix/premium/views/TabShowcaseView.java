/*
 * Dims the screen except for a full-width band over a horizontal tab strip, and shows a title
 * below the band, a centred next button near the bottom and a hand image that sweeps across the
 * band while the tabs scroll. setTargetView must supply the scroll view before attach, since
 * onAttachedToWindow measures it into targetRect, builds the children from that rect and schedules
 * the sweep 400ms later. onSizeChanged renders the mask with a rectangular hole, and onDraw paints
 * it beneath the children. The next button removes the overlay and then notifies the listener, and
 * detaching stops the animation.
 */
package com.alvatix.premium.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wandoujia.rpc.R;

import app.download.DensityUtil;

public class TabShowcaseView extends RelativeLayout {
    /**
     * Band over the scroll view: left at 0, the scroll view's width, and its top in the parent's
     * vertical coordinates.
     */
    private Rect targetRect = new Rect();
    private Rect viewRect = new Rect();
    private HorizontalScrollView scrollView;
    private OnNextListener callback;
    private Paint paint;
    private Bitmap maskBitmap;
    private ImageView handView;
    private TextView titleView;
    private TextView nextButton;
    /**
     * Endless sweep animation, created after the delay and released on detach.
     */
    private ValueAnimator animator;
    /**
     * Set after the first pass of the sweep so that later passes leave the tab scroll position
     * alone.
     */
    private boolean scrollPaused = false;

    public TabShowcaseView(Context context) {
        this(context, null);
    }

    public TabShowcaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabShowcaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(true);
        // Clickable with no listener of its own, the overlay consumes touches so the tabs beneath
        // it do not react.
        setClickable(true);
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTargetRect();

        removeAllViews();

        addTitleView();
        addNextButton();
        addHandView();
        // Scheduled last because the animation drives handView, which addHandView has just
        // created.
        startAnimationDelayed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending a running animator delivers onAnimationEnd, which drops the hand's hardware
        // layer; clearing the field releases the animator.
        if (animator != null) {
            animator.end();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    /**
     * Waits 400ms before starting; the window-token check skips the start if the view was detached
     * in the meantime.
     */
    private void startAnimationDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWindowToken() == null) {
                    return;
                }
                startAnimation();
            }
        }, 400);
    }

    /**
     * The offset runs from 0 to three quarters of the band width minus 100 pixels, restarting
     * forever with a 1.5s period. For a 1080px band, tail is 1080 / 4 * 3 = 810 and the offset
     * runs 0 to 710, so the hand placed at 810 travels left to 100. The division comes before the
     * multiply, so a width of 1082 also gives 810.
     */
    private void startAnimation() {
        final int start = 0;
        final int tail = targetRect.width() / 4 * 3;
        animator = ValueAnimator.ofInt(start, tail - 100);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Resetting the flag makes a restarted animation scroll the tabs again on its
                // first pass, and the hand keeps a hardware layer only while the animation runs.
                scrollPaused = false;
                handView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // only the first pass scrolls the tabs, later passes just move the hand
                scrollPaused = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int offset = (Integer) animation.getAnimatedValue();
                // The hand moves left as the offset grows while the scroll position advances by
                // the same amount on the first pass, so the tabs move along with the hand.
                handView.setTranslationX(-offset);
                if (!scrollPaused) {
                    scrollView.smoothScrollTo(offset, 0);
                }
            }
        });
        animator.start();
    }

    /**
     * Only the scroll view's vertical position and its size are used; the band always starts at
     * x=0. Requires setTargetView and a ViewGroup parent.
     */
    private void updateTargetRect() {
        // convert to coordinate in the parent view
        final ViewGroup parent = (ViewGroup) getParent();
        int[] parentOrigin = new int[2];
        parent.getLocationInWindow(parentOrigin);
        int[] targetViewLocation = new int[2];
        scrollView.getLocationInWindow(targetViewLocation);
        targetRect.left = 0;
        targetRect.top = targetViewLocation[1] - parentOrigin[1];
        targetRect.right = targetRect.left + scrollView.getMeasuredWidth();
        targetRect.bottom = targetRect.top + scrollView.getMeasuredHeight();
    }

    private void addTitleView() {
        LayoutParams titleLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The title starts 84dp below the band's bottom edge, between 16dp side margins.
        titleLayoutParams.topMargin = targetRect.bottom + DensityUtil.dpToPx(getContext(), 84);
        titleLayoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 16);
        titleLayoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 16);

        titleView = new TextView(getContext());
        titleView.setTextSize(20f);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(R.string.tips_explore_different_tabs);
        titleView.setLayoutParams(titleLayoutParams);

        addView(titleView);
    }

    private void addNextButton() {
        LayoutParams buttonParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonParams.addRule(CENTER_HORIZONTAL);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.bottomMargin = DensityUtil.dpToPx(getContext(), 60);

        nextButton = new TextView(getContext());
        int vPadding = DensityUtil.dpToPx(getContext(), 8);
        int hPadding = DensityUtil.dpToPx(getContext(), 10);
        nextButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        nextButton.setMinWidth(DensityUtil.dpToPx(getContext(), 120));
        nextButton.setTextSize(14f);
        nextButton.setTextColor(getResources().getColor(R.color.colorMain));
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setBackgroundDrawable(getResources().getDrawable(com.mobiu.downloader.R.drawable.r4));
        nextButton.setText(R.string.label_next);
        nextButton.setLayoutParams(buttonParams);
        // Removing the overlay detaches it at once, which stops the animator in
        // onDetachedFromWindow before the listener runs.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(TabShowcaseView.this);
                if (callback != null) {
                    callback.onNext();
                }
            }
        });

        addView(nextButton);
    }

    private void addHandView() {
        int handSize = DensityUtil.dpToPx(getContext(), 70);
        LayoutParams handParams = new LayoutParams(
                handSize,
                handSize
        );
        // The hand's top-left corner sits at the band's vertical midpoint and at three quarters of
        // its width, the same point the sweep starts from.
        handParams.topMargin = targetRect.top + targetRect.height() / 2;
        handParams.leftMargin = targetRect.width() / 4 * 3;
        handView = new ImageView(getContext());
        handView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        handView.setImageResource(com.mobiu.downloader.R.drawable.a2_);
        handView.setLayoutParams(handParams);

        addView(handView);
    }

    public void setTargetView(HorizontalScrollView view) {
        scrollView = view;
    }

    public void setCallback(OnNextListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewRect.set(0, 0, w, h);
        buildMaskBitmap();
    }

    /**
     * Clips to the view bounds minus the hard-edged targetRect and fills with translucent black,
     * leaving the band over the tabs clear.
     */
    private void buildMaskBitmap() {
        // With a zero size the field keeps the recycled bitmap, which the isRecycled check in
        // onDraw skips.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        if (w > 0 && h > 0) {
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);

            // clip outer rectangle pixels
            canvas.clipRect(viewRect);

            // clip target rectangle pixels
            canvas.clipRect(targetRect, Region.Op.DIFFERENCE);

            canvas.drawColor(0xB2000000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Children are drawn after onDraw, so the mask stays beneath the title, button and hand.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
    }

    /**
     * Called after the overlay has removed itself in response to the next button.
     */
    public interface OnNextListener {
        void onNext();
    }
}
