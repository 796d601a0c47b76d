/*
 * Keeps one playback controller per fragment, built lazily from the subclass's factory once an
 * activity is attached. onCreate registers a lifecycle observer on the activity and hands it that
 * controller. onResume, onPause and onStop forward to the controller only when it is a
 * FeedPlaybackControllerImpl.
 */
package com.alvatix.premium.playback.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alvatix.mixed_list.player.feed.IFeedPlaybackController;
import com.alvatix.premium.playback.window.WindowPlayerHelper;

/**
 * A fragment without a view that keeps a page's playback controller, passes the page's pause,
 * resume and stop to it, and lets home or back hand a playing video to the floating window.
 */
public abstract class PlaybackHolderFragment extends Fragment {
    private IFeedPlaybackController playbackController;

    protected abstract IFeedPlaybackController createPlaybackController(FragmentActivity activity);

    public abstract void onPlayerSizeChanged(int width, int height);

    public abstract void clearViewCache();

    public IFeedPlaybackController getPlaybackController() {
        // Built on the first call that has an activity. Before attach this returns null, and a
        // later call tries again.
        if (playbackController == null && getActivity() != null) {
            playbackController = createPlaybackController(getActivity());
        }
        return playbackController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Requires an attached activity. The controller built here is the same instance that later
        // getPlaybackController calls return.
        activity.getLifecycle().addObserver(
                new WindowPlayerHelper.PlaybackLifecycleObserver(activity, getPlaybackController()));
    }

    private FeedPlaybackControllerImpl getImpl() {
        IFeedPlaybackController controller = getPlaybackController();
        // Other controller types get no forwarding of the page's lifecycle, because this returns
        // null for them.
        return controller instanceof FeedPlaybackControllerImpl ? (FeedPlaybackControllerImpl) controller : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While isImmersive is true, the page's resume does not restart playback. The base class
        // always returns false.
        if (getImpl() != null && !isImmersive()) {
            getImpl().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getImpl() != null) {
            getImpl().onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getImpl() != null) {
            getImpl().onStop();
        }
    }

    protected void requestOrientation(int orientation) {
        // Does nothing once the fragment is detached from its activity.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    protected boolean isImmersive() {
        return false;
    }
}
