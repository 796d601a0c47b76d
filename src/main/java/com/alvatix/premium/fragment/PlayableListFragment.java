package com.alvatix.premium.fragment;

import android.net.Uri;
import android.text.TextUtils;

import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;

/**
 * A list page whose cards are videos played one after another. On a playlist page
 * (/list/special/detail) the first card describes the playlist.
 */
public class PlayableListFragment extends NetworkMixedListFragment {

    protected boolean isPlayableListPage() {
        return !TextUtils.isEmpty(sourceUrl)
                && "/list/special/detail".equals(Uri.parse(sourceUrl).getPath());
    }

    /** Whether a video card starts playing by itself when it shows. */
    protected boolean isAutoPlayEnabled() {
        return true;
    }

    private boolean selected;

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selected) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && isVisibleToUser != selected) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    /** The page shows to the user (resumed, and its tab the current one) or stops showing. */
    public void onVisibilityChanged(boolean visible) {
        selected = visible;
        if (visible) {
            onSelected();
        }
    }

    /** The page became the one the user sees. */
    public void onSelected() {
    }

    public boolean isSelected() {
        return selected;
    }

    /** Drops what the page keeps of its views, once they are gone. */
    public void clearCache() {
    }
}
