/*
 * Base for view-pager pages that tie page visibility to a PageTracker. The tracker is built in
 * onCreate with this fragment as its callback, and destroyed in onDestroy. Visibility reaches
 * observeLoadMoreState, which calls PageTracker.onFragmentVisible, from onPageVisible and from
 * onResume. Hiding reaches attachScrollListener, which calls PageTracker.onFragmentHidden, from
 * onPageInvisible and from onPause.
 */
package com.alvatix.premium.movie.ui.base;

import android.os.Bundle;

import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import app.download.PageTracker;

public abstract class CommonViewPagerFragment extends BaseListFragment implements PageTracker.Callback {
    private HashMap _$_findViewCache;
    private PageTracker pageTracker;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The tracker receives this fragment both as the RxFragment and as the callback.
        this.pageTracker = new PageTracker((RxFragment) this, (PageTracker.Callback) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageTracker tracker = this.pageTracker;
        // A NullPointerException is thrown if onDestroy runs without an earlier onCreate.
        if (tracker == null) {
            Intrinsics.throwNpe();
        }
        tracker.destroy();
        // Clearing the field after destroy drops this fragment's reference to the tracker.
        this.pageTracker = null;
    }

    @Override
    public void onPageVisible() {
        observeLoadMoreState();
    }

    @Override
    public void onPageInvisible() {
        attachScrollListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user currently sees reports visibility on resume, so off-screen pager
        // pages stay hidden.
        if (getUserVisibleHint()) {
            observeLoadMoreState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same visibility check applies on pause, so only a page that reported itself visible
        // reports being hidden.
        if (getUserVisibleHint()) {
            attachScrollListener();
        }
    }

    public void observeLoadMoreState() {
        PageTracker.onFragmentVisible(this);
    }

    public void attachScrollListener() {
        PageTracker.onFragmentHidden(this);
    }

    public void clearFindViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is cleared once the view is torn down, while the fragment itself may live
        // on.
        clearFindViewCache();
    }
}
