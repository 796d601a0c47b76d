/*
 * Robolectric tests for the downloads-cleaning screen. Each test puts media files in the content
 * folders and scans them into the media store, then builds the activity and polls its RecyclerView
 * until the expected rows appear. One test drives the two sort menu items and deletes a selected
 * row through the confirm dialog. The other downloads a video from a local MediaServer through the
 * format chooser and checks that the cleaning list shows that exact file.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alvatix.premium.configs.Config;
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

import app.download.MediaFileUtil;

@RunWith(RobolectricTestRunner.class)
public class CleanDownLoadActivityTest {

    /**
     * Polls for up to 300 rounds, each with 20 ms of looper time and 10 ms of real sleep, until
     * both the adapter count and the laid-out child count equal count. Afterwards only the adapter
     * count is asserted, so a child count that never matches still passes if the adapter count
     * does.
     */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // A RecyclerView that is never measured and laid out creates no child rows, so
            // getChildAt would find nothing. A fixed 1080x1920 box makes it bind rows.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            if (list.getAdapter().getItemCount() == count && list.getChildCount() == count) {
                break;
            }
            // The real sleep gives work on other threads time to post its results to the main
            // looper.
            Thread.sleep(10);
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void listsSortsAndDeletesTheSelectedDownload() throws Exception {
        // At 1000 and 5000 bytes the two files sort in different orders, so each sort menu item
        // visibly changes the first row.
        File small = MyThingsActivityTest.put(Config.ContentDir.AUDIO, "small.mp3", 1000);
        File big = MyThingsActivityTest.put(Config.ContentDir.VIDEO, "big.mp4", 5000);
        MediaFileUtil.scanFile(small.getPath());
        MediaFileUtil.scanFile(big.getPath());

        CleanDownLoadActivity activity = Robolectric.buildActivity(CleanDownLoadActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.jj);
        waitFor(list, 2);

        // The two menu items give opposite first rows. After b8, "big" (5000 bytes) leads; after
        // b7, "small" does.
        shadowOf(activity).clickMenuItem(R.id.b8);
        CleanDownLoadActivity.CleanAdapter adapter = (CleanDownLoadActivity.CleanAdapter) list.getAdapter();
        assertEquals("big", adapter.getItem(0).getDetail().getTitle());
        shadowOf(activity).clickMenuItem(R.id.b7);
        assertEquals("small", adapter.getItem(0).getDetail().getTitle());
        // Lays the rows out again after the re-sort, so that child 1 below is "big".
        waitFor(list, 2);

        // Tapping th in the second row selects "big", and the delete button jk is then expected to
        // be enabled.
        list.getChildAt(1).findViewById(R.id.th).performClick();
        assertTrue(activity.findViewById(R.id.jk).isEnabled());
        activity.findViewById(R.id.jk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion finishes asynchronously, so the test waits for the list to drop to one row
        // before checking the files on disk.
        waitFor(list, 1);
        assertFalse(big.exists());
        assertTrue(small.exists());
        assertEquals("small", adapter.getItem(0).getDetail().getTitle());
    }

    @Test
    public void aVideoDownloadedIntoTheDefaultFolderIsListed() throws Exception {
        MediaServer server = new MediaServer()
                .page("/page", "<html><head><title>Sea Clip</title></head><body><video src=\"/clip.mp4\"></video></body></html>")
                .put("/clip.mp4", "video/mp4", MediaServer.bytes(3000));
        // Registers 100000 total bytes, with 50000 free and 50000 available, for the video folder,
        // so a StatFs query there reports room for the 3000-byte clip.
        ShadowStatFs.registerStats(Config.getContentDir(Config.ContentDir.VIDEO), 100_000, 50_000, 50_000);
        android.app.Activity chooser = Robolectric.buildActivity(ChooseFormatActivity.class, ChooseFormatActivity.buildIntent(
                RuntimeEnvironment.getApplication(), server.url("/page"), "test")).setup().get();
        RecyclerView formats = null;
        // The chooser loads the page in the background. This polls up to 500 times, about 10 s,
        // until the format list exists and has at least one row.
        for (int i = 0; i < 500 && (formats == null || formats.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            formats = (RecyclerView) chooser.findViewById(R.id.format_recylerview);
            Thread.sleep(20);
        }
        formats.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.j3).performClick();
        // The expected name is the page title "Sea Clip" plus the .mp4 extension of the video
        // source.
        File file = new File(Config.getContentDir(Config.ContentDir.VIDEO), "Sea Clip.mp4");
        // Waits until all 3000 bytes have been written, for up to 500 rounds of 20 ms.
        for (int i = 0; i < 500 && file.length() < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();

        CleanDownLoadActivity activity = Robolectric.buildActivity(CleanDownLoadActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.jj);
        waitFor(list, 1);
        // Comparing the full path ties the listed entry to the very file the chooser downloaded.
        assertEquals(file.getPath(), ((CleanDownLoadActivity.CleanAdapter) list.getAdapter()).getItem(0).getDetail().getFilePath());
    }
}
