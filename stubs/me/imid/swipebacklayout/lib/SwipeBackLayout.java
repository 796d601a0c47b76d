/*
 * Lets a vertical drag move the activity's content view, which attachToActivity must first lift
 * out of the decor view. ViewDragHelper drives the drag through DragCallback. computeScroll keeps
 * the settle animation running until it ends, then finishes the activity if a release past the
 * threshold or scrollToFinishActivity set the finishing flag. Listeners hear each position change
 * and each drag state change.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), which is not served here: the
 * activity's content can be dragged down; released past a third of the height it slides out and
 * the activity finishes. Only the members that the app calls.
 */
public class SwipeBackLayout extends FrameLayout {

    private final Set<SwipeListener> listeners = new LinkedHashSet<>();
    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    private boolean enabled = true;
    private boolean swipeToFinish = true;
    private int bottomPadding;
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void setSwipeToFinish(boolean swipeToFinish) {
        this.swipeToFinish = swipeToFinish;
    }

    /** The content can be dragged down until this many pixels of it are left at the bottom. */
    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Slides the content out and finishes the activity. */
    public void scrollToFinishActivity() {
        if (content == null) {
            finishActivity();
            return;
        }
        finishing = true;
        dragHelper.smoothSlideViewTo(content, 0, getHeight());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (finishing) {
            finishActivity();
        }
    }

    private void finishActivity() {
        finishing = false;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private float percent(int top) {
        return getHeight() == 0 ? 0 : Math.abs((float) top / getHeight());
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return enabled && child == content;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight() - bottomPadding));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            for (SwipeListener listener : listeners.toArray(new SwipeListener[0])) {
                listener.onScrollPositionChanged(top, left, top);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            float scrollPercent = content == null ? 0 : percent(content.getTop());
            for (SwipeListener listener : listeners.toArray(new SwipeListener[0])) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            boolean out = swipeToFinish && (yvel > 0 && percent(child.getTop()) > 0.1f || percent(child.getTop()) > 1 / 3f);
            finishing = out;
            dragHelper.settleCapturedViewAt(0, out ? getHeight() : 0);
            invalidate();
        }
    }

    /** Hears the drag: its state (ViewDragHelper.STATE_*) and the content's offset. */
    public abstract static class SwipeListener {
        public void onScrollStateChange(int state, float scrollPercent) {
        }

        public void onScrollPositionChanged(int offset, int left, int top) {
        }
    }
}
