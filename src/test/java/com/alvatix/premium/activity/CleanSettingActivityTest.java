package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.download.StatValueFormatter;

@RunWith(RobolectricTestRunner.class)
public class CleanSettingActivityTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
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
        long cacheBytes = sizeOf(app.getCacheDir()) + sizeOf(app.getExternalCacheDir());
        assertTrue(cacheBytes >= 3 * 1024);
        assertEquals(StatValueFormatter.formatSize(cacheBytes), ((TextView) activity.findViewById(R.id.jy)).getText().toString());
        assertTrue(activity.findViewById(R.id.jz).isEnabled());

        activity.findViewById(R.id.jz).performClick();
        idle(100);
        assertFalse(cached.exists());
        assertEquals("0 B", ((TextView) activity.findViewById(R.id.jy)).getText().toString());

        activity.findViewById(R.id.jt).setEnabled(true);
        activity.findViewById(R.id.jt).performClick();
        assertEquals(CleanDownLoadActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
