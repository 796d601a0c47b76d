/*
 * Shows the followed creators, always fetched from the server. Each RxBus event 1011 marks the
 * list as stale. The base onResume then asks consumePendingRefresh and reloads once.
 */
package com.alvatix.mixed_list.fragment;

import com.wandoujia.base.utils.RxBus;

import rx.functions.Action1;

/** The creators the user follows (/list/self/following); a new follow (1011) reloads it. */
public class UserFollowingV2Fragment extends NetworkMixedListFragment {
    private boolean pendingRefresh;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the fragment's lifecycle, so events stop arriving once it ends.
        RxBus.getInstance().filter(1011).compose(this.<RxBus.Event>bindToLifecycle())
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        pendingRefresh = true;
                    }
                });
    }

    @Override
    protected boolean consumePendingRefresh() {
        // Reading the flag also clears it, so several events before a resume cause one reload.
        boolean result = pendingRefresh;
        pendingRefresh = false;
        return result;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Every load, first or next page, goes out with CacheControl.NO_CACHE.
        return false;
    }
}
