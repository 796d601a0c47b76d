/*
 * Robolectric tests for the music player. Songs are 1 KiB files scanned into the media store, and
 * ShadowMediaPlayer is given a duration for each. open() plays a file as a tap in My files would,
 * then creates and starts the PlayerService by hand and registers its binder for bindService.
 * MediaSessionHost's shadows let controllers see the service's session. Advancing the main looper
 * clock drives playback time, so song ends and the play-mode handling can be checked by position.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;

import com.alvatix.musicPlayer.PlayMode;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.service.PlayerService;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.download.IntentHandler;
import app.download.MediaFileUtil;

/** The music player; MediaSessionHost stands in for the system's media session service. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class,
        MediaSessionHost.Controls.class})
public class MusicPlayerFullScreenActivityTest {

    // MediaInfo takes the duration and a preparation delay of 0, so a player on this file runs for
    // durationMs of looper time.
    private static File song(String name, int durationMs) throws Exception {
        File file = MyThingsActivityTest.put(Config.ContentDir.AUDIO, name, 1024);
        MediaFileUtil.scanFile(file.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Opens the file as a tap in My files does and runs the service it starts. */
    private static PlayerService open(Application app, File file) {
        IntentHandler.openFile(app, file.getAbsolutePath(), false);
        Intent start = null;
        // Drains every recorded service start and keeps the last one aimed at PlayerService; start
        // stays null if there is none.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (PlayerService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        // Robolectric only records service starts, so the service is created and sent startCommand
        // (flags 0, startId 1) here. Its binder is then registered so later bindService calls
        // reach this instance.
        PlayerService service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(start));
        return service;
    }

    private static void advance(long millis) {
        // idleFor moves the looper clock forward and runs every task due in that span, which
        // advances the shadow media player's playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aTappedSongPlaysOnThePlayerScreenAndThePlayModeCycles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = song("first.mp3", 180000);
        File second = song("second.mp3", 60000);

        open(app, first);
        // Robolectric records the activity start without launching it, so the player activity is
        // built separately below.
        assertEquals(MusicPlayerFullScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MusicPlayerFullScreenActivity activity = Robolectric.buildActivity(MusicPlayerFullScreenActivity.class).setup().get();
        // 50 ms lets the activity connect to the session and the playback state settle.
        advance(50);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        assertNotNull(controller);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.l1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kz).getVisibility());

        // l0 toggles between pause and play.
        activity.findViewById(R.id.l0).performClick();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        activity.findViewById(R.id.l0).performClick();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        SeekBar bar = (SeekBar) activity.findViewById(R.id.kw);
        // Sets progress to 90000 ms of the 180000 ms song, then calls onStopTrackingTouch as a
        // finished drag would. 10 ms later the position is at least 90000.
        bar.setProgress(90000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        advance(10);
        assertTrue(controller.getPlaybackState().getPosition() >= 90000);
        // l1 skips to the next song. The media id is the file's absolute path, so it must equal
        // second's path.
        activity.findViewById(R.id.l1).performClick();
        advance(50);
        assertEquals(second.getAbsolutePath(), controller.getMetadata().getDescription().getMediaId());

        // Starting from ALL_LOOP, each tap on kv moves ALL_LOOP to RANDOM, then to SINGLE_LOOP,
        // then back to ALL_LOOP.
        Config.setMusicPlayMode(PlayMode.ALL_LOOP);
        activity.findViewById(R.id.kv).performClick();
        assertEquals(PlayMode.RANDOM, Config.getMusicPlayMode());
        activity.findViewById(R.id.kv).performClick();
        assertEquals(PlayMode.SINGLE_LOOP, Config.getMusicPlayMode());
        activity.findViewById(R.id.kv).performClick();
        assertEquals(PlayMode.ALL_LOOP, Config.getMusicPlayMode());
    }

    @Test
    public void aFinishedSongGoesOnByThePlayMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = song("first.mp3", 180000);
        song("second.mp3", 60000);

        Config.setMusicPlayMode(PlayMode.SINGLE_LOOP);
        PlayerService service = open(app, first);
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        advance(181000 + 61000);
        // The first song started again at 180 s: 61 s into it.
        assertTrue(controller.getPlaybackState().getPosition() >= 60000);

        Config.setMusicPlayMode(PlayMode.ALL_LOOP);
        // Reopening gives a fresh service with a new session token, so a new controller is needed.
        service = open(app, first);
        controller = new MediaControllerCompat(app, service.getSessionToken());
        advance(181000 + 61000);
        // The second song (60 s) followed, then the list looped back to the first: 1 s into it.
        assertTrue(controller.getPlaybackState().getPosition() < 5000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
    }
}
