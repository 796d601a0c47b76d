/*
 * Runs CacheOperator on a single video info and checks how many bytes it stores in the player
 * cache. Both tests serve real streams from a local MediaServer that are larger than the 64 KiB
 * budget, so every cached part is cut off at the budget. The first test uses its own cache and an
 * extractor that always pairs the video with an audio stream, and it expects a full budget for
 * each stream under separate cache keys. The second test uses the app's cache, extractor and data
 * source factory, and it expects one budget in total although the page also lists an audio format.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.videoPlayer.preload.PreloadFormat;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/** The start of a video's format (and its audio, under its own key) goes into the player cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheOperatorTest {

    @Test
    public void cachesTheStartOfTheVideoAndItsAudioUnderTheirOwnKeys() throws Exception {
        // 150000 and 100000 bytes, both more than the 65536-byte budget.
        MediaServer server = new MediaServer()
                .put("/v.mp4", "video/mp4", MediaServer.bytes(150_000))
                .put("/a.m4a", "audio/mp4", MediaServer.bytes(100_000));
        try {
            final Format video = new Format(server.url("/v.mp4"), "video/mp4", "360p", "video/mp4", "mp4", 150_000);
            final Format audio = new Format(server.url("/a.m4a"), "audio/mp4", "m4a", "audio/mp4", "m4a", 100_000);
            VideoInfo info = new VideoInfo(server.url("/watch"), "Clip", null, 30, Arrays.asList(video, audio));
            // The same PreloadFormat object is read after the run for its per-stream byte
            // counters.
            PreloadFormat preload = new PreloadFormat(video);
            info.setPreloadFormat(preload);
            // The page's streams come split: the extractor pairs the video with its audio.
            VideoExtractor splitting = new PageSplitExtractor(video, audio);
            // A separate SimpleCache with no eviction, so the checks below read exactly what the
            // operator wrote.
            SimpleCache cache = new SimpleCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "exo"),
                    new NoOpCacheEvictor(), new ExoDatabaseProvider(RuntimeEnvironment.getApplication()));
            CacheDataSource.Factory factory = new CacheDataSource.Factory().setCache(cache)
                    .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
            VideoDetailInfo detail = new VideoDetailInfo();
            detail.title = "Clip";
            detail.url = info.getUrl();

            // toBlocking().single() waits for the operator and fails unless it emits exactly one
            // result.
            CacheOperator.PreloadResult result = Observable.just(info)
                    .lift(new CacheOperator(detail, 64 * 1024, cache, splitting, factory)).toBlocking().single();

            // 2 × 65536 = 131072, a full budget for the video plus one for the audio.
            assertEquals(2 * 64 * 1024, result.getCachedBytes());
            assertEquals(64 * 1024, preload.videoCachedBytes);
            assertEquals(64 * 1024, preload.audioCachedBytes);
            // The key is the second element of the pair built from the page URL and the stream
            // URL; the two keys must differ, or the audio would overwrite the video.
            String videoKey = CacheKeys.create(info.getUrl(), video.getUrl()).second;
            String audioKey = CacheKeys.create(info.getUrl(), audio.getUrl()).second;
            assertTrue(!videoKey.equals(audioKey));
            assertTrue(cache.isCached(videoKey, 0, 64 * 1024));
            assertTrue(cache.isCached(audioKey, 0, 64 * 1024));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMuxedVideoKeepsTheWholeBudgetThoughThePageListsAnAudio() throws Exception {
        MediaServer server = new MediaServer()
                .put("/v.mp4", "video/mp4", MediaServer.bytes(150_000))
                .put("/a.m4a", "audio/mp4", MediaServer.bytes(100_000));
        try {
            // The config flag is turned off before the run.
            Config.setContentBoolean("key.preload_exact_cache", false);
            Format video = new Format(server.url("/v.mp4"), "video/mp4", "360p", "video/mp4", "mp4", 150_000);
            Format audio = new Format(server.url("/a.m4a"), "audio/mp4", "m4a", "audio/mp4", "m4a", 100_000);
            VideoInfo info = new VideoInfo(server.url("/watch"), "Clip", null, 30, Arrays.asList(video, audio));
            info.setPreloadFormat(new PreloadFormat(video));
            VideoDetailInfo detail = new VideoDetailInfo();
            detail.url = info.getUrl();

            // The app's own extractor decides here whether the video comes with an audio stream.
            CacheOperator.PreloadResult result = Observable.just(info)
                    .lift(new CacheOperator(detail, 64 * 1024, CacheConfig.getCache(), PhoenixApplication.getExtractor(),
                            CacheConfig.dataSourceFactory())).toBlocking().single();

            // Only 65536 bytes: the audio listed on the page is not given a budget of its own.
            assertEquals(64 * 1024, result.getCachedBytes());
        } finally {
            server.stop();
        }
    }

    /** The test's extractor: the video format comes with a separate audio stream. */
    private static class PageSplitExtractor implements VideoExtractor {
        /**
         * Whatever format it is asked about, the extractor returns these two streams.
         */
        private final Format video;
        private final Format audio;

        PageSplitExtractor(Format video, Format audio) {
            this.video = video;
            this.audio = audio;
        }

        @Override
        public boolean isSupported(String url) {
            return true;
        }

        @Override
        public boolean isKnownSite(String url) {
            return true;
        }

        @Override
        public boolean canExtract(String url) {
            return true;
        }

        @Override
        public VideoInfo extract(String url, String cookie, boolean forceRefresh, boolean fromPlayer, ExtractCallback callback,
                                 String from, String purpose, long cacheTime) {
            return null;
        }

        @Override
        public boolean supports(PreloadFormat format) {
            return true;
        }

        @Override
        public Format[] extract(Format format, List<Format> formats) {
            // This pair is what makes the operator cache two streams in the first test.
            return new Format[]{video, audio};
        }
    }
}
