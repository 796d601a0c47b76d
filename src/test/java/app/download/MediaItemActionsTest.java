package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.PopupMenu;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.playlist.ListView;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.MyThingsActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.mything.MyThingItem;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaItemActionsTest {

    private static void settle(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter().getItemCount() != count || list.getChildAt(0) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            Thread.sleep(10);
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void moreActionAddsToThePlaylistAndMultiSelectDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(Config.getContentDir(Config.ContentDir.AUDIO), "tune.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(new byte[512]);
        out.close();
        MediaFileUtil.scanFile(song.getPath());

        NavigationManager.navigateToMyThing(app, MyThingItem.ALL_MUSICS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MyThingsActivity activity = Robolectric.buildActivity(MyThingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vx);
        ListView music = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            settle(list, list.getAdapter().getItemCount());
            if (list.getAdapter().getItemCount() == 1 && !(list instanceof com.alvatix.playlist.download.DownloadListView)
                    && list.getAdapter().getItem(0).getPlaylistId() == DefaultPlaylist.ALL_AUDIOS.getId()) {
                music = list;
            }
        }
        settle(music, 1);

        music.findViewById(R.id.media_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(app.getString(R.string.add_to_playlist))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        assertEquals(1, DataManager.getInstance(app)
                .queryPlaylist(DefaultPlaylist.FAVORITE_AUDIOS.getId(), null, DataManager.SORT_DATE_DESC).size());

        music.getChildAt(0).findViewById(R.id.th).performLongClick();
        assertEquals(1, music.getMultiSelector().getSelectedPositions().size());
        MediaMenuActions.handleMenuItemClick(music, new org.robolectric.fakes.RoboMenuItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(music, 0);
        assertFalse(song.exists());
    }
}
