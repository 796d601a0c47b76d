/*
 * A ViewPager whose touch handling can be switched off at run time, which stops swipes from
 * turning pages.
 */
package com.phoenix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (e.g. while a list is in selection mode).
 */
public class CommonViewPager extends ViewPager {
    /**
     * Paging starts enabled, so the view behaves like a plain ViewPager until
     * setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets touches go on to the child views, so lists inside the pages
        // still scroll while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so the pager does not drag.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
