package app.download;

import android.content.Intent;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.exoplayer.impl.VideoPlayInfo;

/** Intents that carry a video to another player. */
public final class IntentBuilder {
    private IntentBuilder() {
    }

    public static Intent buildVideoIntent(VideoDetailInfo info) {
        return new Intent().putExtra("video_play_info", new VideoPlayInfo(info, 0));
    }
}
