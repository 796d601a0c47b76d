/*
 * Plays a local clip through the player service, presses home, and follows the hand-off to the
 * floating window through to its close. Started services are read back from Robolectric's queue
 * with nextStarted. A controller shares the media session between the player and the full-screen
 * activity. Window-manager view counts measure whether the floating window was added and removed.
 * Each stage feeds the next: the window service is built from the very intent the home press
 * produced.
 */
package com.alvatix.premium.playback.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.alvatix.exoplayer.impl.VideoPlayInfo;
import com.alvatix.premium.activity.VideoPlayerFullScreenActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** Home while a video plays hands it to the floating window; its close action ends it. */
@RunWith(RobolectricTestRunner.class)
public class WindowPlaybackServiceTest {

    /**
     * Drains every queued started-service intent and keeps the last one whose component class
     * matches. Intents for other services are consumed and lost, and null comes back when none
     * matched, so each call sees only services started since the previous call.
     */
    private static Intent nextStarted(Application app, Class<?> service) {
        Intent found = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (service.getName().equals(started.getComponent().getClassName())) {
                found = started;
            }
        }
        return found;
    }

    @Test
    public void homeWhilePlayingOpensTheWindowAndCloseStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports the overlay permission as granted so the app finds it allowed when the floating
        // window is requested.
        ShadowSettings.setCanDrawOverlays(true);
        File clip = new File(Config.getContentDir(Config.ContentDir.VIDEO), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        // A 2048-byte file of zeros gives a path that exists; the shadow media player does not
        // decode it and takes its duration from the info registered below.
        out.write(new byte[2048]);
        out.close();
        // MediaInfo takes a duration of 120000 ms (two minutes) and a preparation delay of 0, so
        // prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(120000, 0));

        // play only requests the start, so the service is built by hand from the intent it queued,
        // with start id 1.
        PlayerService.play(app, clip.getAbsolutePath(), false);
        PlayerService player = Robolectric.buildService(PlayerService.class, nextStarted(app, PlayerService.class))
                .create().startCommand(0, 1).get();
        MediaControllerCompat session = new MediaControllerCompat(app, player.getSessionToken());
        // Robolectric does not host the framework session: the player's metadata and extras are
        // mirrored into the controller as the platform would pass them.
        ShadowMediaController platform = Shadow.extract(session.getMediaController());
        platform.setMetadata((MediaMetadata) new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, clip.getAbsolutePath())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "clip").build().getMediaMetadata());
        Bundle extras = new Bundle();
        extras.putBoolean("IS_MUSIC_PLAYLIST", false);
        platform.setExtras(extras);
        Intent open = new Intent(app, VideoPlayerFullScreenActivity.class)
                .putExtra("phoenix.intent.extra.MEDIA_ID", clip.getAbsolutePath());
        VideoPlayerFullScreenActivity activity =
                Robolectric.buildActivity(VideoPlayerFullScreenActivity.class, open).setup().get();
        // Binding the session to the activity lets its media-controller lookups reach the same
        // session the player runs.
        MediaControllerCompat.setMediaController(activity, session);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());

        // Home is simulated the way the system reports it, as a close-system-dialogs broadcast
        // whose reason is homekey; idling the looper delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();

        // The hand-off is a start of the window service carrying the clip as a parcelled
        // VideoPlayInfo, whose detail info holds the file path as its video URL.
        Intent play = nextStarted(app, WindowPlaybackService.class);
        assertNotNull(play);
        assertEquals("com.alvatix.premium.WINDOW_PLAY", play.getAction());
        VideoPlayInfo info = play.getParcelableExtra("video_play_info");
        assertEquals(clip.getAbsolutePath(), info.detailInfo.videoUrl);

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Views already in the window manager are counted first, so the checks compare against
        // this number rather than an absolute count.
        int shown = windows.getViews().size();
        WindowPlaybackService window = Robolectric.buildService(WindowPlaybackService.class, play)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(window).getLastForegroundNotification());
        assertEquals(shown + 1, windows.getViews().size());

        // Close arrives as a second command, with start id 2, on the running service. It stops the
        // service itself, drops the foreground state and removes the window view, bringing the
        // count back to where it started.
        window.onStartCommand(new Intent("com.alvatix.premium.WINDOW_CLOSE"), 0, 2);
        assertTrue(shadowOf(window).isStoppedBySelf());
        assertTrue(shadowOf(window).isForegroundStopped());
        assertEquals(shown, windows.getViews().size());
    }
}
