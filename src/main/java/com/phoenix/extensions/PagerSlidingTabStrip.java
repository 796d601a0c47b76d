/*
 * Builds a horizontally scrolling row of text tabs, one per page of a ViewPager's adapter, and
 * keeps it in step with the pager in both directions. setViewPager stores the pager, subscribes to
 * its page changes and builds the tabs. Tapping a tab sets the pager's current item. Every page
 * change, and every rebuild, recolours the tabs through updateSelection. TabInfo is a separate
 * holder that pairs a primary view with a fallback view.
 */
package com.phoenix.extensions;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager's adapter; a tap selects its page and the
 * current page's tab is highlighted.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The only child of the scroll view; it holds the tab views in page order, so a child's index
     * equals its page position.
     */
    private final LinearLayout tabsContainer;
    /**
     * Stays null until setViewPager runs, and notifyDataSetChanged dereferences it, so that call
     * must come first.
     */
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width when the tabs fit, so the equal-weight tabs
        // spread across the whole row instead of bunching at the start.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Keeps the highlight in step when the page changes by a swipe, not only by a tap on a
        // tab.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Throws away all tabs and builds them again from the adapter's count and titles; call it
     * after the adapter's pages change.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The listener needs its own final copy of the index, because the loop variable keeps
            // changing.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Converts 12 dp to pixels, so at density 2.0 each side gets 24 px.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row, so three tabs
            // each take a third.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Highlights the pager's current page right away, because the rebuilt tabs start with no
        // selection.
        updateSelection(pager.getCurrentItem());
    }

    private void updateSelection(int position) {
        // Casts each child to TextView, which holds because notifyDataSetChanged adds only
        // TextViews.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Sets the selected state as well as the colour, so state-list backgrounds or
            // drawables on a tab also follow the current page.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
    }

    /** A tab's own view, and the view to point at when the tab has none. */
    public static class TabInfo {
        private final View primaryView;
        private final View fallbackView;

        public TabInfo(View primaryView, View fallbackView) {
            this.primaryView = primaryView;
            this.fallbackView = fallbackView;
        }

        public View getPrimaryView() {
            return primaryView;
        }

        public View getFallbackView() {
            return fallbackView;
        }
    }
}
