/*
 * A single shared instance looks through an activity's fragments for a playback holder and returns
 * that holder's controller.
 */
package app.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alvatix.mixed_list.player.feed.IFeedPlaybackController;
import com.alvatix.premium.playback.feed.PlaybackHolderFragment;

/** Finds the playback controller of a page (its PlaybackHolderFragment's). */
public final class PlaybackControllerRegistry {
    public static final PlaybackControllerRegistry INSTANCE = new PlaybackControllerRegistry();

    private PlaybackControllerRegistry() {
    }

    public IFeedPlaybackController getController(FragmentActivity activity) {
        // Only the first PlaybackHolderFragment among the activity's top-level fragments counts;
        // the result is null when there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaybackHolderFragment) {
                return ((PlaybackHolderFragment) fragment).getPlaybackController();
            }
        }
        return null;
    }
}
