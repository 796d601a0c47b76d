package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served): pull-to-refresh on the
 * support library's SwipeRefreshLayout, with the members the app calls and its state changes told
 * to a multi-purpose listener.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private RefreshState state = RefreshState.None;
    private OnMultiPurposeListener multiPurposeListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setState(RefreshState.Refreshing);
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    /**
     * Shows the spinner and sets Refreshing without calling the refresh listener, unlike the
     * library's autoRefresh, which also triggers onRefresh.
     */
    @Override
    public RefreshLayout autoRefresh() {
        setRefreshing(true);
        setState(RefreshState.Refreshing);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        if (state != RefreshState.None) {
            setState(RefreshState.RefreshFinish);
            setState(RefreshState.None);
        }
        return this;
    }

    /** This stand-in has no load-more footer: it never loads more by itself. */
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    public boolean isLoading() {
        return false;
    }

    /** The stand-in shows SwipeRefreshLayout's spinner in place of the header view. */
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        return this;
    }

    /** The pull distance (dp) that starts a refresh. */
    public RefreshLayout setHeaderHeight(float heightDp) {
        setDistanceToTriggerSync((int) (heightDp * getResources().getDisplayMetrics().density));
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    /**
     * Listeners see only None, Refreshing and RefreshFinish here, unlike the library, which also
     * reports pull states such as PullDownToRefresh and ReleaseToRefresh.
     */
    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (multiPurposeListener != null && oldState != newState) {
            multiPurposeListener.onStateChanged(this, oldState, newState);
        }
    }
}
