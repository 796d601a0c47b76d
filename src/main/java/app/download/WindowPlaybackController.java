/*
 * Runs the floating video window for a WindowPlaybackHost. installPlayInfo builds the MediaPlayer
 * and overlay view on first use, then resets and prepares the intent's source and adds the view to
 * the WindowManager; once prepared, the player seeks to the handed-over position and starts. Every
 * method shares the player and the attached flag, and stop clears both, so a later install
 * rebuilds everything through initVideoPlayer. Touch callbacks from the view either drag the
 * window or toggle playback. hide(true) tears it all down and stops the host when the host is a
 * Service.
 */
package app.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.exoplayer.impl.VideoPlayInfo;
import com.alvatix.premium.playback.window.DisplayMode;
import com.alvatix.premium.playback.window.WindowPlayerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * The floating video window: a MediaPlayer drawing into a small view over other apps, dragged by
 * the finger, a tap pausing or resuming it, its × (or the notification's close) closing it.
 */
public class WindowPlaybackController implements WindowPlayerView.OnMoveListener {
    private final Context context;
    private final WindowPlaybackHost host;
    private final WindowManager windowManager;
    private WindowPlayerView playerView;
    /**
     * Created once and reused for every resize and drag; with top-left gravity, x and y are
     * offsets from the screen corner.
     */
    private WindowManager.LayoutParams layoutParams;
    private MediaPlayer player;
    private RemoteViews remoteViews;
    /**
     * True while playerView is added to the window manager; it keeps addView and removeView from
     * running twice.
     */
    private boolean attached;
    /**
     * Set by any drag between onDown and onUp, so the up that ends a drag does not count as a tap.
     */
    private boolean moved;
    /**
     * Position in ms to seek to once prepared; 0 or less plays from the start.
     */
    private long startPosition;

    public WindowPlaybackController(Context context, WindowPlaybackHost host) {
        this.context = context;
        this.host = host;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Makes the player and its (hidden) window view. */
    public void initVideoPlayer() {
        // A non-null player means the view and params already exist. After stop the player is
        // null, so a fresh view is built.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startPosition > 0) {
                    // MediaPlayer.seekTo takes an int of milliseconds, so the long is narrowed.
                    mp.seekTo((int) startPosition);
                }
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Resizes the window to the video's shape once the player knows its real
                // dimensions.
                refreshPlayerSizeIfNeeded();
            }
        });
        playerView = new WindowPlayerView(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player may already be released when the surface appears or goes away, so it
                // is checked both times.
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        playerView.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextSize(20);
        close.setTextColor(0xFFFFFFFF);
        close.setPadding(16, 0, 16, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
        playerView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        playerView.setOnMoveListener(this);
        // Starts hidden; installPlayInfo attaches it and calls show.
        playerView.setVisibility(View.GONE);
        // From Android O the overlay type is used instead of TYPE_PHONE. Not focusable, so key
        // input goes to the app below.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Gives the window a size before any video is known, using the 16 by 9 fallback.
        refreshPlayerSizeIfNeeded();
    }

    /** The notification views the window's title goes in. */
    public void installViews(RemoteViews views) {
        remoteViews = views;
    }

    /** Shows the window and plays the intent's video from where the page left it. */
    public void installPlayInfo(Intent intent) {
        VideoPlayInfo playInfo = intent.getParcelableExtra("video_play_info");
        VideoDetailInfo info = playInfo == null ? null : playInfo.detailInfo;
        // Prefers the direct video url over the page url. With no play info, no detail, or both
        // urls empty, the window closes.
        String source = info == null ? null : !TextUtils.isEmpty(info.videoUrl) ? info.videoUrl : info.url;
        if (TextUtils.isEmpty(source)) {
            hide(true);
            return;
        }
        initVideoPlayer();
        if (remoteViews != null) {
            remoteViews.setTextViewText(android.R.id.title, info.title);
            host.updateRemoteView();
        }
        // playInfo cannot be null here, because a null one leaves source empty and returns above.
        startPosition = playInfo.position;
        try {
            // reset returns the player to idle, so a new source can be set even while another
            // video is loaded.
            player.reset();
            // MediaDataSource exists only from Android M, so older versions and non-network
            // sources pass the string straight to the player.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && URLUtil.isNetworkUrl(source)) {
                player.setDataSource(new PreloadedSource(source));
            } else {
                player.setDataSource(source);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Logger.log("WindowPlaybackController: cannot play " + source);
            hide(true);
            return;
        }
        // Adds the view only once; a new video arriving while the window is shown reuses it.
        if (!attached) {
            windowManager.addView(playerView, layoutParams);
            attached = true;
        }
        playerView.show();
    }

    /** Hides the window (pausing it); close also ends the player and the service. */
    public void hide(boolean close) {
        // Pauses first so a hidden window does not keep playing sound.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (playerView != null) {
            playerView.hideNow();
        }
        // Ordering: resources are released before the host leaves the foreground and stops.
        if (close) {
            stop();
            host.removeForeground();
            if (host instanceof Service) {
                ((Service) host).stopSelf();
            }
        }
    }

    /** Fits the window to the video's shape within the display mode's size. */
    public void refreshPlayerSizeIfNeeded() {
        if (layoutParams == null) {
            return;
        }
        // With no player, or before it reports a size (0), 16 by 9 is used. For example, a 1280 by
        // 720 video passes 1280 and 720, and DisplayMode returns the pixel size for NORMAL.
        int width = player == null ? 0 : player.getVideoWidth();
        int height = player == null ? 0 : player.getVideoHeight();
        Pair<Integer, Integer> size = DisplayMode.getRatioSize(context, DisplayMode.NORMAL,
                width > 0 ? width : 16, height > 0 ? height : 9);
        layoutParams.width = size.first;
        layoutParams.height = size.second;
        // Only an attached view can be laid out again; otherwise the new size takes effect when
        // addView runs.
        if (attached) {
            windowManager.updateViewLayout(playerView, layoutParams);
        }
    }

    /** Ends the player and takes the window away. */
    public void stop() {
        // Nulling the player makes hide, onUp and the surface callbacks skip it, and lets
        // initVideoPlayer create a new one.
        if (player != null) {
            player.release();
            player = null;
        }
        if (attached) {
            windowManager.removeView(playerView);
            attached = false;
        }
    }

    @Override
    public void onMove(float rawX, float rawY, float deltaX, float deltaY) {
        moved = true;
        // Deltas add to the current offset and are truncated, so a deltaX of 3.7 moves the window
        // 3 pixels.
        layoutParams.x += (int) deltaX;
        layoutParams.y += (int) deltaY;
        windowManager.updateViewLayout(playerView, layoutParams);
    }

    @Override
    public void onDown() {
        moved = false;
    }

    /** A tap (no drag) pauses or resumes. */
    @Override
    public void onUp() {
        // Ignores the up that ends a drag, and any up after the player has been released.
        if (moved || player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    /** A network video read through the preload cache: what was preloaded comes from there, the rest from the network. */
    @TargetApi(23)
    private static class PreloadedSource extends MediaDataSource {
        /**
         * The cache write sink factory is set to null, so this source reads without storing what
         * it reads.
         */
        private final DataSource source = CacheConfig.dataSourceFactory().setCacheWriteDataSinkFactory(null).createDataSource();
        private final Uri uri;
        /**
         * Computed once from the url and passed in every DataSpec, so each reopen looks up the
         * same cached entry.
         */
        private final String key;
        /**
         * -1 means no stream is open, so the first readAt always opens one.
         */
        private long position = -1;
        /**
         * Stays -1, which MediaDataSource reads as unknown size, until an open reports a length.
         */
        private long size = -1;

        PreloadedSource(String url) {
            uri = Uri.parse(url);
            key = CacheKeys.create(null, url).second;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int length) throws IOException {
            // The player may read at any offset; a read that does not continue where the last one
            // ended closes and reopens at the new offset.
            if (at != position) {
                source.close();
                long left = source.open(new DataSpec(uri, at, C.LENGTH_UNSET, key));
                // open returns the bytes left from at, so the total is at plus left; opening at
                // 1000 with 5000 left gives 6000. An unknown length keeps the previous size.
                size = left == C.LENGTH_UNSET ? size : at + left;
                position = at;
            }
            int read = source.read(buffer, offset, length);
            // Turns the end-of-input result into the -1 that MediaDataSource expects at end of
            // stream.
            if (read == C.RESULT_END_OF_INPUT) {
                return -1;
            }
            // Advances the position so the next sequential read reuses the open stream.
            position += read;
            return read;
        }

        @Override
        public synchronized long getSize() {
            return size;
        }

        @Override
        public synchronized void close() throws IOException {
            // Resetting the position makes the next readAt reopen the stream.
            position = -1;
            source.close();
        }
    }
}
