/*
 * Checks that navigating to the music entry opens MyThingsActivity on its Music tab, and that
 * files written into the audio and video content folders appear in its lists. put writes
 * zero-filled files into a Config content folder. waitFor runs the main looper until a list's
 * adapter reaches a given count. The test gets the intent from NavigationManager, builds the
 * activity from it, refreshes the download list in the pager, then scans the other pages for the
 * one holding the audio file.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.alvatix.playlist.ListView;
import com.alvatix.playlist.download.DownloadListView;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.mything.MyThingItem;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.download.MediaDetail;

@RunWith(RobolectricTestRunner.class)
public class MyThingsActivityTest {

    /**
     * Creates or overwrites name in the folder Config maps dir to, filled with bytes zero bytes,
     * and returns it. VideoPlayerFullScreenActivityTest reuses it, so it stays static and
     * package-visible.
     */
    static File put(Config.ContentDir dir, String name, int bytes) throws Exception {
        File file = new File(Config.getContentDir(dir), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /**
     * Polls at most 300 rounds. Each round advances the main looper clock 20 ms and sleeps 10 ms
     * of real time, so other threads can post results back. That is about 3 s of wall time. The
     * closing assert reports the last count if the target was never reached.
     */
    static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void opensOnTheMusicTabWithTheDownloadedFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        put(Config.ContentDir.AUDIO, "song.mp3", 2048);
        put(Config.ContentDir.VIDEO, "clip.mp4", 4096);

        // The intent is taken from what navigation started rather than built by hand, so its data
        // URI is pinned as well.
        NavigationManager.navigateToMyThing(app, MyThingItem.ALL_MUSICS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("navigation://mything/ALL_MUSICS", intent.getDataString());
        MyThingsActivity activity = Robolectric.buildActivity(MyThingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vx);
        // Four pages, with index 1 selected and titled Music.
        assertEquals(4, pager.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Music", pager.getAdapter().getPageTitle(1).toString());
        ListView downloads = null;
        // All four children are scanned, and the last DownloadListView found is kept.
        for (int i = 0; i < 4; i++) {
            if (pager.getChildAt(i) instanceof DownloadListView) {
                downloads = (ListView) pager.getChildAt(i);
            }
        }
        downloads.refresh();
        // Two files were written, one audio and one video, so the download list must reach two
        // items.
        waitFor(downloads, 2);
        // Fifty more rounds, about 0.5 s of real time, let the other pages finish loading, since
        // no count is awaited for them.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Counts pages other than the download list that hold exactly one audio item. Exactly one
        // must match, and its title is the file name without ".mp3".
        int audios = 0;
        for (int i = 0; i < 4; i++) {
            ListView list = (ListView) pager.getChildAt(i);
            if (!(list instanceof DownloadListView) && list.getAdapter().getItemCount() == 1
                    && list.getAdapter().getItem(0).getDetail().getMediaType() == MediaDetail.TYPE_AUDIO) {
                assertEquals("song", list.getAdapter().getItem(0).getDetail().getTitle());
                audios++;
            }
        }
        assertEquals(1, audios);
    }
}
