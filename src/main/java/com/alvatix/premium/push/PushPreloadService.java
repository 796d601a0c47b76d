/*
 * Preloads one push video in the background. startPreload packs the video URL, page URL and
 * campaign id into the service intent. onStartCommand rebuilds a VideoDetailInfo from those extras
 * and preloads the default range; a success reports "preloaded" for the campaign. Success and
 * failure both stop the service for that start id.
 */
package com.alvatix.premium.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.util.ProductionEnv;

import app.download.PushReporter;
import app.download.RangeUtil;
import app.download.VideoPreloader;

import rx.functions.Action1;

/**
 * Preloads the video of a posted push in the background, then stops.
 */
public class PushPreloadService extends Service {

    public static void startPreload(Context context, VideoDetailInfo info, String campaignId) {
        Intent intent = new Intent(context, PushPreloadService.class)
            .putExtra("video_url", info.videoUrl)
            .putExtra("url", info.url)
            .putExtra("campaign_id", campaignId);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent carries no work, so the service stops at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        VideoDetailInfo info = new VideoDetailInfo();
        info.videoUrl = intent.getStringExtra("video_url");
        info.url = intent.getStringExtra("url");
        final String campaignId = intent.getStringExtra("campaign_id");
        new VideoPreloader().preload(info, RangeUtil.getDefaultRange()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void ignored) {
                PushReporter.report(campaignId, "preloaded");
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping preloads each get to finish.
                stopSelf(startId);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ProductionEnv.logException(throwable);
                stopSelf(startId);
            }
        });
        // NOT_STICKY means a preload is not redone if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
