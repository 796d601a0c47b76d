/*
 * Plays a downloaded video through the full screen player. IntentHandler.openFile routes the file
 * to VideoPlayerFullScreenActivity, which shows a PlayerSurfaceView and drives a PlayerService
 * whose media session a MediaControllerCompat reads. playerService gives the clip a 120 s duration
 * in ShadowMediaPlayer and binds the created service for the app, so the activity's bind reaches
 * that instance. The tests check that the clip plays with no skip-to-next, pauses and resumes in
 * place with the screen, and stays paused if the user paused it first.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.service.PlayerService;
import com.alvatix.premium.views.playback.PlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.download.IntentHandler;

/** The video player; MediaSessionHost stands in for the system's media session service. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class,
        MediaSessionHost.Controls.class})
public class VideoPlayerFullScreenActivityTest {

    @Test
    public void aTappedVideoPlaysAloneAndGoesOnWhereItWasAfterAPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clip's bytes are zeros; its playback length comes from the media info registered in
        // playerService.
        File clip = MyThingsActivityTest.put(Config.ContentDir.VIDEO, "clip.mp4", 2048);
        // The service is registered for binding before the file is opened, so the player screen
        // binds to this instance.
        PlayerService service = playerService(app, clip);

        IntentHandler.openFile(app, clip.getAbsolutePath(), false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerFullScreenActivity> screen =
                Robolectric.buildActivity(VideoPlayerFullScreenActivity.class, intent).setup();
        // The first child of the first child of the content view must be the PlayerSurfaceView.
        assertEquals(PlayerSurfaceView.class,
                ((android.view.ViewGroup) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content))
                        .getChildAt(0)).getChildAt(0).getClass());
        // Advances the looper clock 5000 ms. The shadow player's position follows that clock,
        // which is why the position after pausing is at least 4000 ms.
        idle(5000);
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        assertEquals(clip.getAbsolutePath(), controller.getMetadata().getDescription().getMediaId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        // A zero bitwise AND means ACTION_SKIP_TO_NEXT is not offered while this single clip
        // plays.
        assertEquals(0, controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

        // Pausing only the activity must pause playback.
        screen.pause();
        long position = controller.getPlaybackState().getPosition();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertTrue(position >= 4000);
        screen.resume();
        idle(10);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        // After resume and 10 ms of idling, playback runs again from no earlier than the paused
        // position.
        assertTrue(controller.getPlaybackState().getPosition() >= position);
    }

    @Test
    public void aVideoTheUserPausedStaysPausedWhenTheScreenComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = MyThingsActivityTest.put(Config.ContentDir.VIDEO, "clip.mp4", 2048);
        PlayerService service = playerService(app, clip);
        IntentHandler.openFile(app, clip.getAbsolutePath(), false);
        ActivityController<VideoPlayerFullScreenActivity> screen =
                Robolectric.buildActivity(VideoPlayerFullScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(5000);
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());

        // The user pauses through the transport controls before the screen pauses. Resuming the
        // screen must then leave playback paused.
        controller.getTransportControls().pause();
        screen.pause();
        screen.resume();
        idle(10);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
    }

    /** The player service, bound for the app, that plays the two-minute clip. */
    private static PlayerService playerService(Application app, File clip) {
        // MediaInfo(120000, 0) gives a 120000 ms duration and no preparation delay, keyed by the
        // clip's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // A bind from the app to the PlayerService component gets this service's binder, not a
        // second service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(null));
        return service;
    }

    // Advances the main looper clock by millis, running every task due within that time.
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
