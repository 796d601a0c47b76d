/*
 * Preloads the start of a video into an ExoPlayer cache, as an RxJava 1 operator that turns each
 * incoming VideoInfo into a PreloadResult. call wraps the downstream subscriber in a
 * PreloadSubscriber and ties a CacheSubscription to it, so unsubscribing downstream cancels the
 * loader in progress. For each item, PreloadSubscriber picks the streams to fetch (the preload
 * format alone, or a video and audio pair from the extractor). It skips streams already cached,
 * loads the rest through createLoader, writes the byte counts back into the PreloadFormat and
 * emits their total. The loader in flight sits in a volatile field that the subscription reads
 * from whatever thread unsubscribes.
 */
package app.download

import android.net.Uri
import android.text.TextUtils
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.alvatix.exoplayer.impl.VideoDetailInfo
import com.alvatix.extractor.pluginlib.models.Format
import com.alvatix.extractor.pluginlib.models.VideoInfo
import com.alvatix.util.ProductionEnv
import com.alvatix.videoPlayer.preload.PreloadFormat
import com.wandoujia.base.utils.StringUtil
import com.wandoujia.base.utils.TextUtil
import rx.Observable
import rx.Subscriber
import rx.Subscription

/**
 * maxCacheBytes is both the byte budget handed to the loaders and the value stamped into the
 * PreloadFormat just before each result is emitted.
 */
class CacheOperator(private val mVideo: VideoDetailInfo, private val maxCacheBytes: Long, private val mExoCache: Cache, private val mExtractor: VideoExtractor, private val mDataSourceFactory: DataSource.Factory) : Observable.Operator<CacheOperator.PreloadResult, VideoInfo> {
    /**
     * Written by loadFormat on the thread processing items and cleared by
     * CacheSubscription.unsubscribe, possibly on another thread, hence volatile; it holds only the
     * most recently created loader.
     */
    @Volatile
    private var cacheLoader: CacheLoader? = null
    /**
     * Created on first use and then shared by every loader this operator builds.
     */
    private val mDataSource: DataSource by lazy {
        mDataSourceFactory.createDataSource()
    }

    override fun call(child: Subscriber<in PreloadResult>): Subscriber<in VideoInfo> {
        val preloadSubscriber = PreloadSubscriber(child)
        preloadSubscriber.add(CacheSubscription())
        // Adding the preload subscriber to the child makes a downstream unsubscribe cascade to it
        // and then to CacheSubscription, which cancels the running loader.
        child.add(preloadSubscriber)
        return preloadSubscriber
    }

    /**
     * cachedBytes is the video plus audio byte count; elapsedMillis is wall-clock time measured
     * from the start of the format loop.
     */
    class PreloadResult(val cachedBytes: Long, val elapsedMillis: Long, val info: VideoInfo)

    private inner class PreloadSubscriber constructor(private val mDownstream: Subscriber<in PreloadResult>) : Subscriber<VideoInfo>() {
        override fun onNext(info: VideoInfo?) {
            // A null item is passed on as a null result rather than as an error.
            if (info == null) {
                mDownstream.onNext(null)
                return
            }
            if (info.preloadFormat != null && info.preloadFormat !is PreloadFormat) {
                ProductionEnv.throwExceptForDebugging(IllegalArgumentException("Format type is not right"))
            }
            val videoFormat: PreloadFormat? = if (info.preloadFormat is PreloadFormat) {
                info.preloadFormat as PreloadFormat?
            } else {
                null
            }
            if (videoFormat == null) {
                mDownstream.onError(IllegalArgumentException("Preload format should not be null"))
                return
            }
            // Defaults to caching the preload format alone; the extractor's result replaces it
            // only when it holds exactly two non-null entries.
            var formats = arrayOf<Format>(videoFormat as Format)
            if (mExtractor.supports(videoFormat)) {
                val result = mExtractor.extract(videoFormat, info.formats)
                if (result.size == 2 && result[0] != null && result[1] != null) {
                    formats = result
                }
            }
            ProductionEnv.debugLog(TAG, "cache --> " + "\n    title: " + StringUtil.trimLines(mVideo.title) + "\n    url: " + mVideo.url)
            val startNs = System.currentTimeMillis()
            for (format in formats) {
                // The size recorded by an earlier preload decides whether a stream can be skipped;
                // a stream that is neither video nor audio gets 0 and is therefore always loaded.
                val cacheSize: Long = when {
                    format.isVideo -> {
                        videoFormat.videoCachedBytes
                    }
                    format.isAudio -> {
                        videoFormat.audioCachedBytes
                    }
                    else -> {
                        0
                    }
                }
                // Each stream (video, audio) is cached under its own key.
                val cacheKey = CacheKeys.create(info.url, format.url).second as String
                // Skipped only when the whole recorded range from offset 0 is in the cache; with a
                // recorded size of 0 the stream is fetched again.
                if (cacheSize > 0 && mExoCache.isCached(cacheKey, 0, cacheSize)) {
                    ProductionEnv.debugLog(TAG, "format loaded from cache. mime: " + format.mime + ", cachedBytes: " + TextUtil.formatSizeInfo(cacheSize) + ", alias: " + format.alias + ", url: " + info.url)
                } else {
                    val cachedBytes: Long
                    try {
                        cachedBytes = loadFormat(format, info, cacheKey)
                    } catch (throwable: Throwable) {
                        if (!mDownstream.isUnsubscribed) {
                            mDownstream.onError(RuntimeException("Load video failed. video url: " + info.url, throwable))
                        }
                        return
                    }

                    if (format.isVideo) {
                        videoFormat.videoCachedBytes = cachedBytes
                    } else if (format.isAudio) {
                        videoFormat.audioCachedBytes = cachedBytes
                    }
                }
            }
            val totalCachedBytes = videoFormat.videoCachedBytes + videoFormat.audioCachedBytes
            val elapsedNs = System.currentTimeMillis() - startNs
            ProductionEnv.debugLog(TAG, "cache <-- " + "elapsed: " + elapsedNs + "ms\n" + "    cached size: " + TextUtil.formatSizeInfo(totalCachedBytes) + "\n    title: " + StringUtil.trimLines(mVideo.title) + "\n    url: " + mVideo.url)
            // Nothing is emitted once downstream has unsubscribed, even though the byte counts
            // were already written back.
            if (mDownstream.isUnsubscribed) {
                return
            }
            videoFormat.maxCacheBytes = maxCacheBytes
            mDownstream.onNext(PreloadResult(totalCachedBytes, elapsedNs, info))
        }

        @Throws(Throwable::class)
        private fun loadFormat(format: Format, info: VideoInfo, cacheKey: String?): Long {
            // Checked twice, before creating a loader and after publishing it to cacheLoader, so
            // an unsubscribe landing between the two still cancels it; either way 0 bytes are
            // reported.
            if (mDownstream.isUnsubscribed) {
                return 0
            }
            val uri = Uri.parse(format.url)
            val loader = createLoader(format, uri, info, cacheKey)
            cacheLoader = loader
            if (mDownstream.isUnsubscribed) {
                loader.cancel()
                return 0
            }
            val result = loader.cachedBytes()
            ProductionEnv.debugLog(TAG, "format loaded from network. mime: " + format.mime + ", cachedBytes: " + TextUtil.formatSizeInfo(result) + ", alias: " + format.alias + ", url: " + info.url)
            return result
        }

        private fun createLoader(format: Format, uri: Uri, info: VideoInfo, cacheKey: String?): CacheLoader {
            val videoFormat = info.preloadFormat
            val videoSize = videoFormat.size
            val defaultValue: Long = -1
            val host = UrlUtil2.getHost(info.url)
            // rangeLen caps the request at the video size when the host supports ranges, else -1.
            // For example, videoSize 5,000,000 with a range length of 1,000,000 gives 1,000,000;
            // an unlisted host gives -1.
            return if (CacheConfig.isExactCache()) {
                val rangeLen = if (isRangeSupported(videoSize, host)) Math.min(videoSize, RangeUtil.getRangeLength(info.preloadFormat)) else defaultValue
                ProductionEnv.debugLog("CacheOperator", "ExactCacheLoader videoSize: " + videoSize + ", rangeLen: " + rangeLen)
                ExactCacheLoader(maxCacheBytes, rangeLen, uri, mDataSource, cacheKey)
            } else {
                val audioFormat = FuzzyCacheLoader.resolveFormat(mVideo, info)
                val length = RangeUtil.getRangeLength(format, audioFormat, maxCacheBytes)
                val rangeLen = if (isRangeSupported(videoSize, host)) Math.min(videoSize, length) else defaultValue
                ProductionEnv.debugLog("CacheOperator", "FuzzyCacheLoader videoSize: " + videoSize + ", rangeLen: " + rangeLen)
                FuzzyCacheLoader(uri, length, rangeLen, mExoCache, mDataSource, cacheKey)
            }
        }

        /**
         * False for a non-positive size, an empty host or a missing host list; otherwise true when
         * any listed entry is a substring of the host, so an entry also matches its subdomains.
         */
        private fun isRangeSupported(videoSize: Long, videoDomain: String?): Boolean {
            val supportDomains = RangeUtil.supportHosts()
            ProductionEnv.debugLog("CacheOperator", "isSupportRange supportHosts: " + supportDomains.contentToString() + ", sourceHost: " + videoDomain + ", videoSize: " + videoSize)
            if (videoSize <= 0 || TextUtils.isEmpty(videoDomain) || supportDomains == null) {
                return false
            }
            for (host in supportDomains) {
                if (videoDomain!!.contains(host)) {
                    return true
                }
            }
            return false
        }

        override fun onCompleted() {
            mDownstream.onCompleted()
        }

        override fun onError(e: Throwable) {
            mDownstream.onError(e)
        }
    }

    private inner class CacheSubscription : Subscription {
        private var unsubscribed = false
        override fun isUnsubscribed(): Boolean {
            // True only after unsubscribe has run and provided any loader stored afterwards is
            // cancelled; before that it is always false.
            return (if (cacheLoader != null) cacheLoader!!.isCancelled() else true) && unsubscribed
        }

        override fun unsubscribe() {
            // The flag makes repeated calls no-ops, so the loader is cancelled at most once here.
            if (!unsubscribed) {
                if (cacheLoader != null) {
                    cacheLoader!!.cancel()
                    cacheLoader = null
                }
                unsubscribed = true
                ProductionEnv.debugLog("CacheOperator", "CacheOperator had unsubscribe")
            }
        }
    }

    companion object {
        private const val TAG = "preload"
    }
}
