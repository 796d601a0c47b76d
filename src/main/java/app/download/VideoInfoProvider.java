package app.download;

import com.alvatix.exoplayer.impl.VideoDetailInfo;

import rx.Observable;

/** Loads a video ahead of its playing; null when it won't load this video. */
public interface VideoInfoProvider {
    Observable<Void> loadVideoInfo(VideoDetailInfo videoInfo);
}
