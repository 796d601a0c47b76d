/*
 * Robolectric tests for the storage settings screen, which computes app data and cache sizes in
 * the background and offers buttons to clear them. Each test writes files of known size, builds
 * the activity, and waits or idles until the sizes are shown. It then clicks a clear button and
 * compares the label text with StatValueFormatter.formatSize of sizes recomputed from disk by
 * sizeOf.
 */
package com.alvatix.premium.activity;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import app.download.StatValueFormatter;

@RunWith(RobolectricTestRunner.class)
public class CleanSettingActivityTest {

    /**
     * Each round runs the pending main-looper tasks, then sleeps 10 ms so background work can post
     * back. 100 rounds give about 1 s.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Adds up bytes recursively: a file counts its length and a directory counts the sum of its
     * children. A null or missing path counts 0, and so does a directory whose listFiles returns
     * null.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A directory entry itself adds 0 bytes; only regular files contribute.
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void write(File file, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    @Test
    public void clearingAppDataKeepsDownloadsInTheAppsFilesAndShowsTheNewSizeWithoutThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With external storage reported as removed, the video download is expected to sit under
        // the app's data directory, as the size assertion below assumes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File download = new File(Config.getContentDir(Config.ContentDir.VIDEO), "clip.mp4");
        // 256 KiB (262144 bytes) for the download that must survive, and 64 KiB for the state file
        // in getFilesDir that clearing must remove.
        write(download, 256 * 1024);
        File state = new File(app.getFilesDir(), "state.bin");
        write(state, 64 * 1024);

        CleanSettingActivity activity = Robolectric.buildActivity(CleanSettingActivity.class).setup().get();
        final View clearData = activity.findViewById(R.id.k5);
        // Treats the clear button becoming enabled as the sign that the initial size load has
        // finished, before clicking it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clearData.isEnabled();
            }
        });
        clearData.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(state.exists());
        assertTrue(download.exists());
        // App data leaves out the download that clearing keeps.
        assertEquals(StatValueFormatter.formatSize(sizeOf(new File(app.getApplicationInfo().dataDir)) - download.length()),
                ((TextView) activity.findViewById(R.id.k4)).getText().toString());
    }

    @Test
    public void showsTheCacheSizeAndCleaningDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "page.bin");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3 * 1024]);
        out.close();

        CleanSettingActivity activity = Robolectric.buildActivity(CleanSettingActivity.class).setup().get();
        idle(100);
        // getExternalCacheDir may be null, which sizeOf counts as 0. The expected cache size
        // covers both the internal and the external cache.
        long cacheBytes = sizeOf(app.getCacheDir()) + sizeOf(app.getExternalCacheDir());
        // At least 3072 bytes, because other files may also sit in the cache directories.
        assertTrue(cacheBytes >= 3 * 1024);
        assertEquals(StatValueFormatter.formatSize(cacheBytes), ((TextView) activity.findViewById(R.id.jy)).getText().toString());
        assertTrue(activity.findViewById(R.id.jz).isEnabled());

        activity.findViewById(R.id.jz).performClick();
        idle(100);
        assertFalse(cached.exists());
        // Once the cache is emptied, formatSize(0) is shown as "0 B".
        assertEquals("0 B", ((TextView) activity.findViewById(R.id.jy)).getText().toString());

        // Enables jt directly, so the click below goes through whatever state the cleaning left it
        // in.
        activity.findViewById(R.id.jt).setEnabled(true);
        activity.findViewById(R.id.jt).performClick();
        assertEquals(CleanDownLoadActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idle(1); // the clicks' debouncer takes clicks again
    }
}
