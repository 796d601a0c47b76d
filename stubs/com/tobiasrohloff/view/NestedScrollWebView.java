package com.tobiasrohloff.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Stand-in for com.tobiasrohloff.view.NestedScrollWebView (a JitPack library that is not served
 * here): a WebView that passes its vertical drags to a nested-scrolling parent first, such as a
 * CoordinatorLayout with a collapsing toolbar.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
  private final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
  private final int[] consumed = new int[2];
  private final int[] offset = new int[2];
  private int lastY;
  private int nestedOffsetY;

  public NestedScrollWebView(Context context) {
    super(context);
    setNestedScrollingEnabled(true);
  }

  public NestedScrollWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setNestedScrollingEnabled(true);
  }

  public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setNestedScrollingEnabled(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    MotionEvent event = MotionEvent.obtain(ev);
    int action = ev.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      nestedOffsetY = 0;
    }
    event.offsetLocation(0, nestedOffsetY);
    int y = (int) ev.getY();
    boolean result;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastY = y;
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        result = super.onTouchEvent(event);
        break;
      case MotionEvent.ACTION_MOVE:
        int deltaY = lastY - y;
        if (dispatchNestedPreScroll(0, deltaY, consumed, offset)) {
          deltaY -= consumed[1];
          event.offsetLocation(0, -offset[1]);
          nestedOffsetY += offset[1];
        }
        lastY = y - offset[1];
        int oldScrollY = getScrollY();
        result = super.onTouchEvent(event);
        int scrolled = getScrollY() - oldScrollY;
        if (dispatchNestedScroll(0, scrolled, 0, deltaY - scrolled, offset)) {
          lastY -= offset[1];
          nestedOffsetY += offset[1];
        }
        break;
      default:
        result = super.onTouchEvent(event);
        stopNestedScroll();
    }
    event.recycle();
    return result;
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    childHelper.setNestedScrollingEnabled(enabled);
  }

  @Override
  public boolean isNestedScrollingEnabled() {
    return childHelper.isNestedScrollingEnabled();
  }

  @Override
  public boolean startNestedScroll(int axes) {
    return childHelper.startNestedScroll(axes);
  }

  @Override
  public void stopNestedScroll() {
    childHelper.stopNestedScroll();
  }

  @Override
  public boolean hasNestedScrollingParent() {
    return childHelper.hasNestedScrollingParent();
  }

  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
        offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    return childHelper.dispatchNestedPreFling(velocityX, velocityY);
  }
}
