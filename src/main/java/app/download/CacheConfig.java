package app.download;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.wandoujia.em.common.proto.Card;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Actions;

public class CacheConfig {
    private static Cache cache;

    /** The preload cache (cacheDir/preload): the preloader writes the start of videos, the player reads it. */
    public static synchronized Cache getCache() {
        if (cache == null) {
            cache = new SimpleCache(new File(PhoenixApplication.getAppContext().getCacheDir(), "preload"),
                    new NoOpCacheEvictor(), new ExoDatabaseProvider(PhoenixApplication.getAppContext()));
        }
        return cache;
    }

    /** Reads through the preload cache: cached bytes from it, the rest from the network (and into it). */
    public static CacheDataSource.Factory dataSourceFactory() {
        return new CacheDataSource.Factory().setCache(getCache()).setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
    }

    /** Whether a video push preloads its video before or while it is shown. */
    public static boolean isPushPreloadEnabled() {
        return Config.getContentBoolean("key.enable_push_preload", false);
    }

    /** Exact preloading (a fixed byte budget) unless the server config switches to fuzzy. */
    public static boolean isExactCache() {
        return Config.getContentBoolean("key.preload_exact_cache", true);
    }

    /** Whether a feed preloads the videos of the cards it shows (off unless the server config says so). */
    public static boolean isEnabled() {
        return Config.getContentBoolean("key.enable_feed_preload", false);
    }

    /** Preloads, through the page, the video of each card of a page shown (its action's "url"). */
    public static void cache(VideoInfoProvider page, List<Card> cards) {
        if (!isEnabled() || cards == null) {
            return;
        }
        for (Card card : cards) {
            VideoDetailInfo info = new VideoDetailInfo();
            info.videoUrl = PlaybackHelper.videoUrl(card);
            if (info.videoUrl == null) {
                continue;
            }
            Observable<Void> load = page.loadVideoInfo(info);
            if (load != null) {
                load.subscribe(Actions.empty(), ProductionEnv.debuggingThrowableAction());
            }
        }
    }
}
