package com.alvatix.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: tracks whether the fragment is visible to the user (resumed, not
 * hidden, user-visible in a pager) and reports a screen view each time it becomes visible.
 */
public class BaseFragment extends Fragment {
    private boolean visible;

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    private void updateVisibility() {
        boolean nowVisible = isResumed() && !isHidden() && getUserVisibleHint();
        if (nowVisible != visible) {
            visible = nowVisible;
            onVisibilityChanged(nowVisible);
        }
    }

    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            reportScreenView();
        }
    }

    /** Reports this screen to analytics; screens that are tracked override it. */
    public void reportScreenView() {
    }

    /** Handles the back key; true when the fragment consumed it. */
    public boolean onBackPressed() {
        return false;
    }
}
