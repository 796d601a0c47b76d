package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.download.IntentHandler;

/**
 * The video player. Under Robolectric the framework's media session is not hosted, so the
 * screen's own requests (play this id, seek back) do not reach the service; the test checks that a
 * tapped video opens the screen for that file, and that the service plays a video alone.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFullScreenActivityTest {

    @Test
    public void aTappedVideoOpensThePlayerAndPlaysAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = MyThingsActivityTest.put(Config.ContentDir.VIDEO, "clip.mp4", 2048);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(120000, 0));

        IntentHandler.openFile(app, clip.getAbsolutePath(), false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), intent.getStringExtra("phoenix.intent.extra.MEDIA_ID"));
        VideoPlayerFullScreenActivity activity =
                Robolectric.buildActivity(VideoPlayerFullScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        assertEquals(PlayerSurfaceView.class,
                ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content))
                        .getChildAt(0)).getChildAt(0).getClass());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

        PlayerService.play(app, clip.getAbsolutePath(), false);
        Intent start = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (PlayerService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        PlayerService service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1).get();
        PlaybackStateCompat state = new MediaControllerCompat(app, service.getSessionToken()).getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        assertEquals(0, state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
    }
}
