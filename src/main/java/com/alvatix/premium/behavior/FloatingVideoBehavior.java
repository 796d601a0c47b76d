/*
 * Makes a video view in a CoordinatorLayout follow an AppBarLayout's scrolling, shrink to a small
 * corner view once the app bar has scrolled past the view's height, and grow back when it scrolls
 * in again. Setup runs when the coordinator asks whether the view depends on an AppBarLayout. At
 * that point the views are bound, the video container inside the app bar and an enclosing
 * SwipeBackLayout are looked up, and screen sizes are read. Measuring and layout copy the video
 * container's size and position, and the offset callback then translates and animates the view,
 * with mExpanded marking the small state. Swipe callbacks scale the view between full and small
 * size, fade the surrounding content and status bar, and pad the swipe layout. A
 * VideoPlayerController taken from the context is told of scale and floating changes; without one,
 * offset and swipe handling return early.
 */
package com.alvatix.premium.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.widget.FixedAspectRatioFrameLayout;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import app.download.VideoPlayerController;
import app.download.VideoPlayerProvider;
import app.download.BehaviorUtil;
import app.download.DensityUtil;

/**
 * Each overridden Behavior hook casts the child to FixedAspectRatioFrameLayout and forwards to a
 * method below, so any other child type gives a ClassCastException.
 */
public class FloatingVideoBehavior extends CoordinatorLayout.Behavior implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Shared by both size animations, so each slows down toward its end.
     */
    private static final Interpolator animInterpolator = new DecelerateInterpolator();

    /**
     * These views are bound from the CoordinatorLayout by ButterKnife in setupWithAppBar and stay
     * null until then.
     */
    @BindView(R.id.j7)
    View mInnerButtonBar;
    @BindView(R.id.kg)
    View mOuterButtonBar;
    @BindView(R.id.er)
    View mRootView;
    /**
     * Uses the same id that findVideoContainer looks for among the app bar's children; its alpha
     * follows the swipe in setContentAlpha.
     */
    @BindView(R.id.ke)
    View mAnimateWrapper;

    /**
     * Measured height of the video view, used as the app bar offset at which the view switches to
     * small; offset handling does nothing while it is 0.
     */
    private int mTranslateRange;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Pixels from the full-size view's bottom to the screen height, floored at 0; swipe offsets up
     * to it only fade content, larger ones also shift it.
     */
    private int mBottomGap;
    /**
     * Swipe offset at which the view reaches its smallest scale, kept at least mBottomGap.
     */
    private int mCollapseThreshold;
    private int mMinWidth;
    private int mMinHeight;
    private int mMinOffset;
    private int mLastOffset;
    /**
     * Scale of the small view, recomputed on every measure by computeScaleRatio.
     */
    private float mScale;
    private ViewPropertyAnimator mAnimator;
    private VideoPlayerController mController;
    private RecyclerView mRecyclerView;
    private ViewGroup mContentView;
    private AppBarLayout mAppBarLayout;
    private ViewGroup mVideoContainer;
    /**
     * True once the app bar offset reaches mTranslateRange, false when it falls back below; only
     * the crossing in either direction triggers an animation.
     */
    private boolean mCollapsed;
    /**
     * Set through setAnimating: true when the shrink animation starts, false when it is cancelled
     * or the grow animation starts. While true, app bar offsets no longer move the view and taps
     * on it are handled.
     */
    private boolean mExpanded;
    private int mMarginPx;
    private SwipeBackLayout mSwipeBackLayout;
    /**
     * True while the latest swipe offset is positive.
     */
    private boolean mSwipingDown;
    private boolean mReady = true;
    private SwipeListener mSwipeListener = new SwipeListener();
    private boolean mEnabled = true;
    private float mDownX;
    private float mDownY;
    /**
     * Distance a finger may move between down and up for interceptTouch still to treat it as a
     * tap.
     */
    private int mTouchSlop;
    private boolean mCanExpand = true;
    /**
     * Makes applySwipeState run once per swipe gesture; cleared when the swipe layout goes idle.
     */
    private boolean mSwipeStarted = false;

    public FloatingVideoBehavior() {
        super();
    }

    public FloatingVideoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attached by animateToSmall, so the shrink animation's start marks the small state and a
     * cancel clears it; nothing runs on its end, so mExpanded stays true after it finishes.
     */
    private final AnimatorListenerAdapter mExpandListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            setAnimating(true);
        }
    };

    /**
     * Attached by animateToFull; the grow animation's start clears the small state at once, before
     * the view has reached full size.
     */
    private final AnimatorListenerAdapter mCollapseListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            setAnimating(false);
        }
    };

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return layoutChild(parent, (FixedAspectRatioFrameLayout) child, layoutDirection);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child,
                                  int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return measureChild(parent, (FixedAspectRatioFrameLayout) child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return setupWithAppBar(parent, (FixedAspectRatioFrameLayout) child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return onNestedScrollStart(parent, (FixedAspectRatioFrameLayout) child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return interceptTouch(parent, (FixedAspectRatioFrameLayout) child, ev);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        removeOffsetListener(parent, (FixedAspectRatioFrameLayout) child, dependency);
    }

    /**
     * Only an AppBarLayout becomes a dependency, and each such check binds views, registers
     * listeners and reads dimensions. initDimensions must follow attachAppBar because it reads the
     * context of mContentView, which attachAppBar sets.
     */
    public boolean setupWithAppBar(CoordinatorLayout parent, FixedAspectRatioFrameLayout contentView, View dependency) {
        if (dependency instanceof AppBarLayout) {
            ButterKnife.bind(this, parent);
            attachAppBar(contentView, dependency);
            initDimensions();
            return true;
        } else {
            return false;
        }
    }

    private void attachAppBar(FixedAspectRatioFrameLayout contentView, View appBar) {
        mContentView = contentView;
        mAppBarLayout = (AppBarLayout) appBar;
        // Makes onOffsetChanged run on every scroll of the app bar.
        mAppBarLayout.addOnOffsetChangedListener(this);
        findVideoContainer();
        findSwipeBackLayout();
    }

    /**
     * mMinWidth and mMinHeight come from DensityUtil.dpToPx with 200, and mMarginPx with 5.
     */
    private void initDimensions() {
        Context context = mContentView.getContext();
        mMinWidth = DensityUtil.dpToPx(context, 200);
        mMinHeight = DensityUtil.dpToPx(context, 200);
        mMinOffset = DensityUtil.dpToPx(context, 0);
        mMarginPx = DensityUtil.dpToPx(context, 5);
        // Screen size in pixels from the activity's default display; mScreenHeight is later
        // compared with positions in the window.
        WindowManager wm = SystemUtil.getActivityFromContext(context).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only a context that is a VideoPlayerProvider supplies a controller; otherwise
        // mController stays null.
        if (context instanceof VideoPlayerProvider) {
            mController = ((VideoPlayerProvider) context).getPlayerController();
        }
    }

    /**
     * Takes the first direct child of the app bar whose id is R.id.ke; with no match
     * mVideoContainer stays null, and measuring and layout, which read it, fail.
     */
    private void findVideoContainer() {
        int count = mAppBarLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mAppBarLayout.getChildAt(i);
            if (child.getId() == R.id.ke) {
                mVideoContainer = (ViewGroup) child;
                break;
            }
        }
    }

    /**
     * Walks up through the app bar's ancestors to the nearest SwipeBackLayout and registers
     * mSwipeListener through both its add and set methods; with no such ancestor, swipe handling
     * never starts.
     */
    private void findSwipeBackLayout() {
        ViewParent parent = mAppBarLayout.getParent();
        while (parent != null) {
            if (parent instanceof SwipeBackLayout) {
                mSwipeBackLayout = (SwipeBackLayout) parent;
                mSwipeBackLayout.addSwipeListener(mSwipeListener);
                mSwipeBackLayout.setSwipeListener(mSwipeListener);
                break;
            }
            parent = parent.getParent();
        }
    }

    /**
     * Casts the view with android.R.id.list found below the given group; returns null when there
     * is none.
     */
    private RecyclerView findRecyclerView(ViewGroup contentView) {
        View list = contentView.findViewById(android.R.id.list);
        if (list == null) {
            return null;
        }
        return (RecyclerView) list;
    }

    /**
     * @param offset [0, Integer.MAX_VALUE]
     * @param ratio  [0, 1.0f]
     */
    private void updateScaleAndTranslation(int offset, float ratio) {
        float scale;

        int w = mContentView.getMeasuredWidth();
        int h = mContentView.getMeasuredHeight();

        // Same side test as computeScaleRatio. The scale runs linearly from the small size at
        // ratio 0 to 1 at ratio 1: w = 1080, mMinWidth = 600 and ratio 0.5 give (600 + 480 * 0.5)
        // / 1080 ≈ 0.78, and ratio 0 gives 600 / 1080, which equals mScale.
        if (mMinHeight * w > mMinWidth * h) {
            float minWidth = mMinWidth + (w - mMinWidth) * ratio;
            scale = minWidth / w;
        } else {
            float minHeight = mMinHeight + (h - mMinHeight) * ratio;
            scale = minHeight / h;
        }

        // mController must be non-null here; the swipe listener checks this before calling.
        mController.onScaleChanged();

        mContentView.setScaleX(scale);
        mContentView.setScaleY(scale);

        // The swipe layout's first child is shifted up by however far the offset passes
        // mBottomGap, so gap 300 and offset 500 give -200; at or below the gap its shift goes back
        // to 0.
        View content = mSwipeBackLayout.getChildAt(0);
        if (offset > mBottomGap) {
            content.setTranslationY(mBottomGap - offset);
        }
        if (content.getTranslationY() != 0 && offset <= mBottomGap) {
            content.setTranslationY(0);
        }
    }

    /**
     * @param alpha [0, 1.0f]
     */
    private void setContentAlpha(float alpha) {
        alpha *= 1.0f;
        // The wrapper, inner button bar, app bar and status bar fade together.
        mAnimateWrapper.setAlpha(alpha);
        mInnerButtonBar.setAlpha(alpha);
        mAppBarLayout.setAlpha(alpha);
        setStatusBarAlpha(alpha);
    }

    /**
     * @param alpha [0, 1.0f]
     */
    private void setStatusBarAlpha(float alpha) {
        // Window.setStatusBarColor exists only from Lollipop on, so older versions leave the
        // status bar alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Activity activity = SystemUtil.getActivityFromContext(mContentView.getContext());
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // Puts the alpha into the top byte of black: 0.5 gives 127 << 24, a half-transparent
        // black, and 1 gives opaque black.
        window.setStatusBarColor(((int) (alpha * 255)) << 24);
    }

    /**
     * Prepares a swipe gesture. When the view cannot expand, the swipe finishes the screen with no
     * bottom padding.
     */
    private void applySwipeState() {
        if (mSwipeBackLayout == null) {
            return;
        }

        if (mController == null) {
            return;
        }

        if (!isExpandable()) {
            mSwipeBackLayout.setSwipeToFinish(true);
            mSwipeBackLayout.setBottomPadding(0);
            return;
        }

        // Resets the app bar and the view to the unscrolled, full-size state, so the gap and
        // threshold below are measured from that state.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) BehaviorUtil.getBehavior(mAppBarLayout);
        if (behavior != null) {
            behavior.setTopAndBottomOffset(0);
        }
        mContentView.setTranslationY(0);
        mContentView.setScaleX(1);
        mContentView.setScaleY(1);

        // This pivot is the one the swipe scaling then uses, so the shrinking view ends mMarginPx
        // inside the full view's bottom right corner.
        updatePivot();

        computeBottomGap();
        computeBottomThreshold();
        //keep at least mBottomGap space
        mCollapseThreshold = Math.max(mBottomGap, mCollapseThreshold);
        mVideoContainer.setBackgroundColor(Color.TRANSPARENT);

        mSwipeBackLayout.setSwipeToFinish(false);
        // With a screen height of 1920 and a threshold of 1313, the bottom padding is 607.
        mSwipeBackLayout.setBottomPadding(mScreenHeight - mCollapseThreshold);
    }

    /**
     * Places the pivot so that at scale mScale the right and bottom edges each land mMarginPx
     * inside the unscaled edges, since an edge moves by (w - pivot) * (1 - mScale). With w = 1080,
     * mScale 0.5 and margin 15, pivotX is 1050 and the scaled right edge sits at 1050 + 30 * 0.5 =
     * 1065.
     */
    private void updatePivot() {
        int w = mContentView.getMeasuredWidth();
        int h = mContentView.getMeasuredHeight();
        float pivotX = w - mMarginPx / (1 - mScale);
        float pivotY = h - mMarginPx / (1 - mScale);
        mContentView.setPivotX(pivotX);
        mContentView.setPivotY(pivotY);
    }

    private void computeBottomGap() {
        int[] loc = new int[2];
        mContentView.getLocationInWindow(loc);
        int bottom = loc[1] + mContentView.getHeight();
        int gap = mScreenHeight - bottom;
        mBottomGap = gap < 0 ? 0 : gap;
    }

    /**
     * The bottom comes from the view's top plus a height of width * 1080 / 1920 rather than its
     * real height. With top 0 and width 1080 this is 607 after integer division, so a 1920 screen
     * gives a threshold of 1313.
     */
    private void computeBottomThreshold() {
        int[] loc = new int[2];
        mContentView.getLocationInWindow(loc);
        int bottom = loc[1] + mContentView.getWidth() * 1080 / 1920;
        int threshold = mScreenHeight - bottom;
        mCollapseThreshold = threshold;
    }

    public void removeOffsetListener(CoordinatorLayout parent, FixedAspectRatioFrameLayout child, View dependency) {
        // Undoes the registration made in attachAppBar when the app bar leaves the layout.
        mAppBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * When the view is small, a tap is consumed if it stays within touch slop of the down point
     * and lands on the view. The tap expands the app bar and scrolls the list to its top.
     */
    public boolean interceptTouch(CoordinatorLayout parent, FixedAspectRatioFrameLayout child, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release matters only while the view is in the small state.
                if (!mExpanded) {
                    return false;
                }
                float x = ev.getX();
                float y = ev.getY();
                final RectF touchRange = new RectF();
                // A square of side twice the touch slop around the down point; a release outside
                // it counts as a drag.
                touchRange.set(mDownX - mTouchSlop, mDownY - mTouchSlop,
                        mDownX + mTouchSlop, mDownY + mTouchSlop);
                if (!touchRange.contains(x, y)) {
                    return false;
                }
                final Rect contentRect = new Rect();
                // The hit rect follows the view's scale and translation, so the tap must land on
                // the small view as drawn.
                mContentView.getHitRect(contentRect);
                if (contentRect.contains((int) x, (int) y)) {
                    mAppBarLayout.setExpanded(true);

                    // Falls back to looking up the list in the coordinator when no nested scroll
                    // has supplied one yet.
                    if (mRecyclerView == null) {
                        mRecyclerView = findRecyclerView(parent);
                    }
                    if (mRecyclerView != null) {
                        mRecyclerView.scrollToPosition(0);
                    }

                    // Consuming the release keeps the tap from reaching views underneath.
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only remembers the scrolling RecyclerView for interceptTouch; returning false keeps this
     * behavior out of nested scrolling.
     */
    public boolean onNestedScrollStart(CoordinatorLayout parent, FixedAspectRatioFrameLayout child,
                                       View directTargetChild, View target,
                                       int nestedScrollAxes, int type) {
        if (target instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) target;
        }
        return false;
    }

    /**
     * Reads the video container's measured size, so the app bar, a dependency the coordinator
     * handles first, must already be measured. The view gets exactly that size and aspect ratio,
     * and mScale is recomputed from it.
     */
    public boolean measureChild(CoordinatorLayout parent, FixedAspectRatioFrameLayout child,
                                       int parentWidthMeasureSpec, int widthUsed,
                                       int parentHeightMeasureSpec, int heightUsed) {
        int containerWidth = mVideoContainer.getMeasuredWidth();
        int containerHeight = mVideoContainer.getMeasuredHeight();
        child.setAspectRatio(containerWidth, containerHeight);
        parent.onMeasureChild(child, View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY), widthUsed,
                                View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.EXACTLY), heightUsed);
        computeScaleRatio(containerWidth, containerHeight);
        return true;
    }

    /**
     * Scales the side that overflows the minimum box most: w = 1080 and h = 608 with 600 px
     * minimums give 600 * 1080 > 600 * 608, so mScale = 600 / 1080 ≈ 0.56.
     */
    private void computeScaleRatio(int w, int h) {
        if (mMinHeight * w > mMinWidth * h) {
            mScale = (float) mMinWidth / w;
        } else {
            mScale = (float) mMinHeight / h;
        }
    }

    /**
     * The app bar is offset by its negative measured height. The view is then set
     * small with its pivot at the top right corner.
     */
    private void collapseToSmall() {
        // Runs after every layout, but only in the small state, where it pins the app bar fully
        // scrolled up and snaps the view to the small scale at its top right corner without
        // animating.
        if (!mExpanded) {
            return;
        }

        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) BehaviorUtil.getBehavior(mAppBarLayout);
        if (behavior != null) {
            int offset = -mAppBarLayout.getMeasuredHeight();
            behavior.setTopAndBottomOffset(offset);
        }

        setPivotTopRight();
        mContentView.setTranslationY(0);
        mContentView.setScaleX(mScale);
        mContentView.setScaleY(mScale);
        mInnerButtonBar.setVisibility(View.GONE);
    }

    /**
     * Lays the view over the video container's bounds; returning true stops the coordinator's own
     * layout of this child.
     */
    public boolean layoutChild(CoordinatorLayout parent, FixedAspectRatioFrameLayout child, int layoutDirection) {
        child.layout(mVideoContainer.getLeft(), mVideoContainer.getTop(), mVideoContainer.getRight(), mVideoContainer.getBottom());
        captureContainerHeight();
        collapseToSmall();
        return true;
    }

    private void captureContainerHeight() {
        mTranslateRange = mContentView.getMeasuredHeight();
    }

    private void setPivotTopRight() {
        float pivotX = mContentView.getMeasuredWidth();
        mContentView.setPivotX(pivotX);
        mContentView.setPivotY(0);
    }

    private void setPivotBottomRight() {
        mContentView.setPivotX(mContentView.getMeasuredWidth());
        mContentView.setPivotY(mContentView.getMeasuredHeight());
    }

    private void animateToSmall() {
        // Cancelling first leaves only one animation driving the view; the cancel also fires the
        // old listener's cancel callback.
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        setPivotTopRight();

        mAnimator = mContentView
                .animate()
                .translationY(0)
                .scaleX(mScale)
                .scaleY(mScale)
                .setDuration(300)
                .setInterpolator(animInterpolator)
                .setListener(mExpandListener);
        mAnimator.start();
    }

    private void animateToFull() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        // Grows around the bottom right corner and leaves the translation as it is; the inner
        // button bar shows before the growth starts.
        setPivotBottomRight();
        mInnerButtonBar.setVisibility(View.VISIBLE);

        mAnimator = mContentView
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(300)
                .setInterpolator(animInterpolator)
                .setListener(mCollapseListener);
        mAnimator.start();
    }

    private void setAnimating(boolean animating) {
        mExpanded = animating;
        if (mController != null) {
            mController.onFloatingChanged(animating);
        }
    }

    /**
     * App bar offsets run from 0 down to negative values. With mTranslateRange 600, offset -300
     * moves the view by -300; -700 sets the collapsed state, may start shrinking, and is clamped
     * to -600; going back to -500 starts growing.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (mTranslateRange == 0 || mController == null) {
            return;
        }

        ProductionEnv.debugLog(TAG, "max translate y: " + mTranslateRange + "， offset: " + offset);
        int positive = Math.abs(offset);

        if (!mCollapsed && positive >= mTranslateRange) {
            mCollapsed = true;
            onCollapseThreshold();
        }

        if (mCollapsed && positive < mTranslateRange) {
            mCollapsed = false;
            onExpandThreshold();
        }

        if (mCollapsed) {
            offset = -mTranslateRange;
        }

        mLastOffset = offset;

        // In the small state the view stays at translation 0 whatever the app bar does.
        if (mExpanded) {
            offset = 0;
        }

        mContentView.setTranslationY(offset);
    }

    private static final String TAG = FloatingVideoBehavior.class.getSimpleName();

    private void onCollapseThreshold() {
        // Shrinking also needs the controller's consent through canFloat; growing does not.
        if (mEnabled && mReady && mController != null) {
            if (mController.canFloat()) {
                animateToSmall();
            }
        }
    }

    private void onExpandThreshold() {
        if (mEnabled && mReady && mController != null) {
            animateToFull();
        }
    }

    public boolean isExpandable() {
        if (mController != null) {
            // Without a controller, mCanExpand alone decides.
            return mCanExpand && mController.isFloatingEnabled();
        } else {
            return mCanExpand;
        }
    }

    /**
     * Gets scroll callbacks from the SwipeBackLayout and drives the swipe scaling through the
     * behavior's fields.
     */
    class SwipeListener extends SwipeBackLayout.SwipeListener {

        private SwipeListener() {
        }

        @Override
        public void onScrollStateChange(int state, float scrollPercent) {
            if (mController == null || !mEnabled) {
                return;
            }

            switch (state) {
                // idle
                case 0:
                    mSwipeStarted = false;
                    break;
                // dragging or settling
                case 1:
                case 2:
                    // The first non-idle state of a gesture runs applySwipeState once.
                    if (!mSwipeStarted) {
                        applySwipeState();
                        mSwipeStarted = true;
                    }
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onScrollPositionChanged(int offset, int x, int y) {
            if (mController == null || !isExpandable() || !mEnabled) {
                return;
            }

            mSwipingDown = offset > 0;
            // With a threshold of 1313, an offset of 656 gives a ratio near 0.5, so the view sits
            // about halfway between small and full size.
            float scrollthresholdRatio = Math.max(0, Math.min(1.0f, ((float) offset) / mCollapseThreshold));
            updateScaleAndTranslation(offset, 1.0f - scrollthresholdRatio);

            // With a gap of 400, an offset of 100 gives alpha 0.75. A gap of 0 or less turns any
            // nonzero offset into ratio 1 and alpha 0, while offset 0 always keeps alpha 1.
            float bottomGapThresholdRatio = Math.max(0, Math.min(1.0f, mBottomGap <= 0 ? Integer.MAX_VALUE : ((float) offset) / mBottomGap));
            if (offset == 0) {
                bottomGapThresholdRatio = 0;
            }
            setContentAlpha(1.0f - bottomGapThresholdRatio);

            // While the swipe moves down, the video container inside the app bar is hidden.
            if (mSwipingDown) {
                mVideoContainer.setVisibility(View.INVISIBLE);
            } else {
                mVideoContainer.setVisibility(View.VISIBLE);
            }

            // Only with immersive playback enabled does the root background switch between the two
            // colors with the swipe direction.
            if (Config.isImmersivePlaybackEnabled()) {
                mRootView.setBackgroundResource(mSwipingDown ? R.color.hw : com.wandoujia.rpc.R.color.background_content_color);
            }
        }
    }
}
