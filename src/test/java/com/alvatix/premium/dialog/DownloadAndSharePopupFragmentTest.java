package com.alvatix.premium.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.alvatix.premium.configs.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

/** B10: download-then-share downloads the video and hands the file to ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndSharePopupFragmentTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsThenSharesTheFile() throws Exception {
        MediaServer server = new MediaServer()
                .page("/watch", "<html><head><title>Dance</title></head><body><video src=\"/dance.mp4\"></video></body></html>")
                .put("/dance.mp4", "video/mp4", MediaServer.bytes(80_000));
        try {
            File dir = new File(Config.getVideoDownloadDir());
            assertTrue(dir.isDirectory() || dir.mkdirs());
            ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
            final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            DownloadAndSharePopupFragment fragment = new DownloadAndSharePopupFragment();
            Bundle args = new Bundle();
            args.putString("target_url", server.url("/watch"));
            args.putString("title", "Dance");
            args.putString("pos", "test");
            fragment.setArguments(args);
            fragment.show(host.getSupportFragmentManager(), "share");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(host).peekNextStartedActivity() != null;
                }
            });
            Intent send = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(80_000, new File(dir, "Dance.mp4").length());
        } finally {
            server.stop();
        }
    }
}
