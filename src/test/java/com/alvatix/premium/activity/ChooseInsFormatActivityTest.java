/*
 * Tests the chooser that lists several media items from one page. The first test serves a post
 * titled "Beach" through og:title, with one video given by src and one by a nested source. It
 * waits for a two-row grid, selects both rows, starts the download and waits for two files of
 * 40,000 and 50,000 bytes. The second test builds the activity with a prepared VideoInfo, then
 * delivers a new intent carrying another one, and expects the dialog title to follow the newer
 * item. waitFor sets a 10-second limit on every poll.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.dialog.MediaServer;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** A page with several items shows them in a grid; the two selected are both downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ChooseInsFormatActivityTest {

    /**
     * Each round advances the main looper's clock by 100 ms and sleeps 20 ms. Advancing the clock
     * also runs delayed posts, which a plain idle would leave waiting. The loop fails with "timed
     * out" once 10,000 ms of wall time have passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void twoSelectedItemsAreBothDownloaded() throws Exception {
        MediaServer server = new MediaServer()
                .page("/post", "<html><head><meta property=\"og:title\" content=\"Beach\"></head><body>"
                        + "<video src=\"/one.mp4\"></video><video><source src=\"/two.mp4\" type=\"video/mp4\"></video></body></html>")
                .put("/one.mp4", "video/mp4", MediaServer.bytes(40_000))
                .put("/two.mp4", "video/mp4", MediaServer.bytes(50_000));
        try {
            Application app = RuntimeEnvironment.getApplication();
            final File dir = new File(app.getExternalFilesDir(null), "Downloads");
            // mkdirs must create the folder fresh, so the count of two files at the end covers
            // everything in it.
            assertTrue(dir.mkdirs());
            Config.setRootDir(dir.getPath());
            // 50,000 free blocks leave room for the 90,000 bytes of the two files.
            ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);

            Robolectric.buildActivity(ChooseInsFormatActivity.class,
                    ChooseInsFormatActivity.createIntent(app, server.url("/post"), "test", null, false)).setup();
            final AlvatixDialog dialog = (AlvatixDialog) ShadowDialog.getLatestDialog();
            final RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.v0);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return grid.getAdapter() != null && grid.getChildCount() == 2;
                }
            });
            // The test expects the uy view to be disabled while no row is selected, and enabled
            // once both are.
            assertTrue(!dialog.findViewById(R.id.uy).isEnabled());
            grid.getChildAt(0).performClick();
            grid.getChildAt(1).performClick();
            assertTrue(dialog.findViewById(R.id.uy).isEnabled());
            dialog.findViewById(R.id.uy).performClick();
            dialog.findViewById(R.id.j3).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Exact lengths show that each body arrived whole; the names combine the
                    // og:title Beach with a suffix for each item.
                    return new File(dir, "Beach_1_0.mp4").length() == 40_000 && new File(dir, "Beach_2_1.mp4").length() == 50_000;
                }
            });
            // Exactly two entries means no leftover partial or temporary file remains next to the
            // downloads.
            assertEquals(2, dir.list().length);
        } finally {
            server.stop();
        }
    }

    /**
     * Builds a VideoInfo with a single 360p mp4 format whose URL is the page URL plus ".mp4"; the
     * numbers are passed positionally as they stand.
     */
    private static VideoInfo video(String url, String title) {
        return new VideoInfo(url, title, null, 30, Collections.singletonList(
                new Format(url + ".mp4", "video/mp4", "360p", "video/mp4", "mp4", 1000)));
    }

    @Test
    public void aNewLinkShowsItsOwnVideo() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling newIntent on the same controller delivers the second link to the activity that
        // is already running, instead of building a new one.
        Robolectric.buildActivity(ChooseInsFormatActivity.class, ChooseInsFormatActivity.createIntent(
                app, "http://v.example/1", "test", video("http://v.example/1", "Beach"), false)).setup()
                .newIntent(ChooseInsFormatActivity.createIntent(
                        app, "http://v.example/2", "test", video("http://v.example/2", "Lake"), false));
        shadowOf(Looper.getMainLooper()).idle();
        AlvatixDialog dialog = (AlvatixDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lake", ((TextView) dialog.findViewById(R.id.qs)).getText().toString());
    }
}
