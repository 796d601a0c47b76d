package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page that can sit in a view pager: onRealResume/onRealPause run only while the page is both
 * resumed and the one the user sees, and the arguments are handed to handleArguments on create.
 */
public abstract class AbstractViewPagerFragment extends Fragment {
    private boolean resumed;
    private boolean realResumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            handleArguments(getArguments());
        }
    }

    /** The fragment's arguments, or a bundle a host passes later. */
    public void handleArguments(Bundle arguments) {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateRealState();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateRealState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateRealState();
    }

    private void updateRealState() {
        boolean shouldBeResumed = resumed && getUserVisibleHint();
        if (shouldBeResumed && !realResumed) {
            realResumed = true;
            onRealResume();
        } else if (!shouldBeResumed && realResumed) {
            realResumed = false;
            onRealPause();
        }
    }

    public void onRealResume() {
    }

    public void onRealPause() {
    }
}
