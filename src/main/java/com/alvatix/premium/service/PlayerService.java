/*
 * Plays local media files through one MediaPlayer and exposes the playback as a MediaSessionCompat
 * that other components drive through its transport controls. A start intent (play) or
 * onPlayFromMediaId goes to playPath, which builds the queue of paths and hands a position to
 * playAt. playAt rebuilds the player, prepares it synchronously, publishes metadata and starts it.
 * Completion, skip, pause, resume and stop all funnel through updateState, which sets the session
 * extras, republishes the playback state and sends the matching RxBus event. The shared fields
 * queue, index, prepared, completed and state must stay consistent, because every callback reads
 * them.
 */
package com.alvatix.premium.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.SurfaceHolder;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.musicPlayer.PlayMode;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.download.DataManager;
import app.download.MediaDetail;
import app.download.MediaFileUtil;

/**
 * The built-in player: a MediaPlayer behind a MediaSessionCompat. The media id is the file's path.
 * An audio file plays within the library's audios, going on after each track by the play mode; a
 * video plays alone. Session extras: IS_MUSIC_PLAYLIST, IS_PLAYBACK_COMPLETED. Player states go
 * out on RxBus 1053 (arg1 1 playing, 3 paused, 4 stopped).
 */
public class PlayerService extends Service {
    private static final String ACTION_PLAY = "phoenix.intent.action.PLAY_MEDIA";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_AS_MUSIC = "as_music";

    /**
     * The live instance, set in onCreate and cleared in onDestroy; the static setDisplay reaches
     * the current player through it.
     */
    private static PlayerService running;
    /**
     * Kept statically so that each new player made by playAt gets the surface, even when
     * setDisplay was called before that player existed.
     */
    private static SurfaceHolder display;
    private final LocalBinder binder = new LocalBinder();
    private final Random random = new Random();
    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * File paths in play order; playPath replaces it on every new play request.
     */
    private List<String> queue = new ArrayList<>();
    /**
     * The position in queue now playing; it is -1 until the first playAt.
     */
    private int index = -1;
    /**
     * True only after setDataSource and prepare succeeded; every call on the player that needs a
     * prepared player checks it first.
     */
    private boolean prepared;
    private boolean musicPlaylist = true;
    /**
     * Set only when a non-playlist item ends, so that resume rewinds to 0 instead of starting at
     * the end.
     */
    private boolean completed;
    /**
     * The last PlaybackStateCompat state passed to updateState; publishState reads it again on
     * each tick.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Runs on the main looper so the repeating progress tick and the session updates share one
     * thread.
     */
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            publishState();
        }
    };

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /** Where videos are drawn (null: nowhere), for the player now running and the next ones. */
    public static void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (running != null && running.player != null) {
            running.player.setDisplay(holder);
        }
    }

    /** Starts the service and plays the file; asMusic plays a video's sound as a track. */
    public static void play(Context context, String path, boolean asMusic) {
        context.startService(new Intent(context, PlayerService.class).setAction(ACTION_PLAY)
                .putExtra(EXTRA_PATH, path).putExtra(EXTRA_AS_MUSIC, asMusic));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance for setDisplay; onDestroy clears it again.
        running = this;
        session = new MediaSessionCompat(this, "PlayerService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                playPath(mediaId, false);
            }

            @Override
            public void onPlay() {
                resume();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onStop() {
                stopPlayback();
            }

            @Override
            public void onSkipToNext() {
                skip(1);
            }

            @Override
            public void onSkipToPrevious() {
                skip(-1);
            }

            @Override
            public void onSeekTo(long pos) {
                if (player != null && prepared) {
                    player.seekTo((int) pos);
                    // Republishes the current state so the new position reaches the session and
                    // the RxBus listeners.
                    updateState(state);
                }
            }
        });
        session.setActive(true);
        // Gives controllers an initial state before anything plays; NONE maps to bus value 4.
        updateState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            playPath(intent.getStringExtra(EXTRA_PATH), intent.getBooleanExtra(EXTRA_AS_MUSIC, false));
        }
        // Without an intent to act on, nothing needs the service recreated after the process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releases the player first and then cancels the tick, so no pending publishState reads a
        // released player.
        releasePlayer();
        ticker.removeCallbacks(tick);
        session.release();
        running = null;
        super.onDestroy();
    }

    public MediaSessionCompat.Token getSessionToken() {
        return session.getSessionToken();
    }

    /**
     * An audio (or a video asMusic) takes the library's audios as its queue (itself first when
     * unknown to it); a video plays alone.
     */
    void playPath(String path, boolean asMusic) {
        // A null or missing path stops here as an error, and the previous queue and index stay as
        // they were.
        if (path == null || !new File(path).isFile()) {
            updateState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        // Video shared asMusic joins the audio playlist; any other video plays as a single-item
        // queue.
        musicPlaylist = asMusic || MediaFileUtil.mediaTypeOf(path) == MediaDetail.TYPE_AUDIO;
        queue = new ArrayList<>();
        if (musicPlaylist) {
            for (MediaDetail detail : DataManager.getInstance(this)
                    .queryPlaylist(DefaultPlaylist.ALL_AUDIOS.getId(), null, DataManager.SORT_DATE_DESC)) {
                queue.add(detail.getFilePath());
            }
        }
        // When the file is not among the library's audios, including every plain video, it goes
        // first, so indexOf below is never -1. For example, a video with an empty queue ends as
        // [path] with index 0.
        if (!queue.contains(path)) {
            queue.add(0, path);
        }
        playAt(queue.indexOf(path));
    }

    private void playAt(int position) {
        // Frees the previous player and clears prepared before the new track is set up.
        releasePlayer();
        index = position;
        completed = false;
        String path = queue.get(position);
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onTrackCompleted();
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                publishState();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                updateState(PlaybackStateCompat.STATE_ERROR);
                // Returning true marks the error as handled.
                return true;
            }
        });
        if (display != null) {
            player.setDisplay(display);
        }
        try {
            player.setDataSource(path);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            ProductionEnv.logException(e);
            updateState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, path)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, MediaFileUtil.getBaseName(new File(path).getName()))
                .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, path)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration())
                .build());
        // start comes after setMetadata so the session already describes this track when it
        // reports PLAYING.
        player.start();
        updateState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void onTrackCompleted() {
        PlayMode mode = Config.getMusicPlayMode();
        // A video playing alone stops and stays at its end; resume later rewinds it because
        // completed is set.
        if (!musicPlaylist) {
            completed = true;
            updateState(PlaybackStateCompat.STATE_STOPPED);
        } else if (mode == PlayMode.SINGLE_LOOP) {
            playAt(index);
        } else if (mode == PlayMode.RANDOM) {
            // The random pick may repeat the track that just ended.
            playAt(random.nextInt(queue.size()));
        } else {
            skip(1);
        }
    }

    private void skip(int step) {
        if (queue.isEmpty()) {
            return;
        }
        // Forward skips in RANDOM mode pick any position; other skips wrap around the queue. For
        // example, with index 0, step -1 and size 5, the position is (0 - 1 + 5) % 5 = 4.
        int next = Config.getMusicPlayMode() == PlayMode.RANDOM && step > 0
                ? random.nextInt(queue.size())
                : (index + step + queue.size()) % queue.size();
        playAt(next);
    }

    private void resume() {
        if (player != null && prepared) {
            if (completed) {
                player.seekTo(0);
                completed = false;
            }
            player.start();
            updateState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    private void pause() {
        // Pausing only an active player avoids calling pause in a state where the player does not
        // allow it.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            updateState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void stopPlayback() {
        releasePlayer();
        updateState(PlaybackStateCompat.STATE_STOPPED);
        // Once stopped, the service ends itself; onDestroy then releases the session.
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void updateState(int newState) {
        state = newState;
        Bundle extras = new Bundle();
        // The extras are set before publishState so controllers that read them with the new state
        // see matching values.
        extras.putBoolean("IS_MUSIC_PLAYLIST", musicPlaylist);
        extras.putBoolean("IS_PLAYBACK_COMPLETED", completed);
        session.setExtras(extras);
        publishState();
        // Every state other than PLAYING and PAUSED, including NONE and ERROR, goes out on the bus
        // as 4.
        int busState = newState == PlaybackStateCompat.STATE_PLAYING ? 1
                : newState == PlaybackStateCompat.STATE_PAUSED ? 3 : 4;
        RxBus.getInstance().send(new RxBus.Event(1053, busState));
    }

    /** The state with the player's position; while playing, again each second for the players' progress. */
    private void publishState() {
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_STOP;
        // Skip actions are offered only when there is another item to move to.
        if (queue.size() > 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        // Reports position 0 whenever no prepared player exists, for example after an error or
        // stop.
        long position = player != null && prepared ? player.getCurrentPosition() : 0;
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build());
        // Removing the pending tick first keeps one tick chain at most, however often the state is
        // published.
        ticker.removeCallbacks(tick);
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            ticker.postDelayed(tick, 1000);
        }
    }
}
