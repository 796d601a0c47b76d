package com.alvatix.premium.download;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** B9: the storage bar shows the download storage's used and total space from its figures. */
@RunWith(RobolectricTestRunner.class)
public class StorageStatusTest {

    @Test
    public void theBarShowsUsedOverTotalSpaceOfTheDownloadStorage() {
        Config.genericConfigPrefs().edit().putBoolean("yt-content-region", true).commit();
        File storage = Environment.getExternalStorageDirectory();
        File dir = new File(storage, "Downloads");
        dir.mkdirs();
        Config.setRootDir(dir.getPath());
        // 4 GiB in 4 KiB blocks, 0.2 GiB of them free: 3.80 GiB used, 95%.
        ShadowStatFs.registerStats(storage, 1048576, 52428, 52428);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        AppBarLayout bar = new AppBarLayout(activity);
        bar.setId(R.id.a5m);
        root.addView(bar);
        View[] views = {new ImageView(activity), new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal),
                new TextView(activity), new View(activity)};
        int[] ids = {R.id.icon, R.id.v_, R.id.wz, R.id.a8k};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(ids[i]);
            bar.addView(views[i]);
        }
        activity.setContentView(root);

        new StorageStatus(root).updateVisibility();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("3.80GB/4.00GB", ((TextView) views[2]).getText().toString());
        assertEquals(95, ((ProgressBar) views[1]).getProgress());
    }
}
