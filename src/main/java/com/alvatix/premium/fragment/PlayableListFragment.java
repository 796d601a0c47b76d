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

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            onSelected();
        }
    }

    /** The page became the one the user sees. */
    public void onSelected() {
    }

    /** Drops what the page keeps of its views, once they are gone. */
    public void clearCache() {
    }
}
