/*
 * Drives the My files screen under Robolectric with real files, a local page server and a seeded
 * API server. Each test puts media in place, opens the screen, finds the pager page of a playlist,
 * and then uses the rows' more menu, long-press multi-select and dialog buttons. The checks look
 * at the lists, the files on disk, the activities that were started, the toasts and the titles.
 * Waits poll the main looper and sleep in short steps, because scans and list loads finish on
 * other threads.
 */
package app.download;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.PopupMenu;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.playlist.ListView;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.ChooseFormatActivity;
import com.alvatix.premium.activity.ChooseInsFormatActivity;
import com.alvatix.premium.activity.MusicPlayerFullScreenActivity;
import com.alvatix.premium.activity.MyThingsActivity;
import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.server.ServerRule;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MediaItemActionsTest {
    /**
     * Serves the API responses that a test seeds; only the music info test seeds any.
     */
    @Rule public final ServerRule api = ServerRule.start();

    /**
     * Runs up to 300 rounds of 20 ms on the main looper plus a 10 ms sleep. Each round forces a
     * 1080×1920 layout, so the RecyclerView creates its rows.
     */
    private static void settle(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            // A count of 0 never has a child, so waiting for an empty list always runs every round
            // before the final check.
            if (list.getAdapter().getItemCount() == count && list.getChildAt(0) != null) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /**
     * Scanning the file makes the media lists pick it up; without the scan the Music page would
     * stay empty.
     */
    private static File put(String name, byte[] bytes) throws Exception {
        File file = new File(Config.getContentDir(Config.ContentDir.AUDIO), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        MediaFileUtil.scanFile(file.getPath());
        return file;
    }

    /** Opens My files and returns its pager once each page has loaded. */
    private static ViewPager openMyFiles() {
        Application app = RuntimeEnvironment.getApplication();
        // The navigation only starts an intent; the activity is then built from the intent the
        // shadow application recorded.
        NavigationManager.navigateToMyThing(app, MyThingItem.ALL_MUSICS);
        MyThingsActivity activity = Robolectric.buildActivity(MyThingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return (ViewPager) activity.findViewById(R.id.vx);
    }

    /** The page whose rows belong to the playlist (-1: Downloads), once it lists count rows. */
    private static ListView page(ViewPager pager, long playlistId, int count) throws Exception {
        // Pages load in any order, so every pass checks each pager child for a list whose first
        // item belongs to the playlist. A page that is still empty has a null first item and is
        // skipped.
        for (int n = 0; n < 300; n++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = (ListView) pager.getChildAt(i);
                MediaItem first = list.getAdapter().getItem(0);
                if (first != null && first.getPlaylistId() == playlistId) {
                    settle(list, count);
                    return list;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The search gives up after 300 rounds.
        throw new AssertionError("no page of playlist " + playlistId);
    }

    /** Opens the "more" menu of the list's first row. */
    private static PopupMenu more(ListView list) {
        ((RecyclerView) list.getChildAt(0)).getChildAt(0).findViewById(R.id.media_more).performClick();
        // The shadow keeps the most recently shown popup, which is the one this click opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Clicks the menu item with that title; false when the menu has none. */
    private static boolean click(PopupMenu popup, int title) {
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The titles are compared as text with the resource string, so the menu items need not
            // have known ids.
            if (menu.getItem(i).getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(title))) {
                // The listener is called directly, which runs the action without the popup's own
                // dispatch.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return true;
            }
        }
        return false;
    }

    /** The next started activity of that class, skipping others. */
    private static Intent started(final Class<? extends Activity> type) throws Exception {
        // A one-element array, because the anonymous Callable can only capture final locals.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each started intent is taken from the queue whether it matches or not, so
                // intents of other classes are dropped and a later call cannot see them.
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Removing from the playlist keeps the track in Music and on disk. */
    @Test
    public void moreActionAddsToThePlaylistWhichOnlyRemovesItAndMultiSelectDeletes() throws Exception {
        File song = put("tune.mp3", new byte[512]);
        ViewPager pager = openMyFiles();
        ListView music = page(pager, DefaultPlaylist.ALL_AUDIOS.getId(), 1);

        // Adding to the playlist makes the Favorites page list the track.
        assertTrue(click(more(music), R.string.add_to_playlist));
        ListView playlist = page(pager, DefaultPlaylist.FAVORITE_AUDIOS.getId(), 1);
        ((RecyclerView) playlist.getChildAt(0)).getChildAt(0).performLongClick();
        // The long press starts multi-select; removing from the playlist then asks for
        // confirmation, and the positive button confirms it.
        MediaMenuActions.handleMenuItemClick(playlist, new org.robolectric.fakes.RoboMenuItem(R.id.menu_remove_from_playlist));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The playlist is empty while Music still lists the track and the file is still on disk.
        settle(playlist, 0);
        settle(music, 1);
        assertTrue(song.exists());

        // A long press on the thumbnail selects exactly one row; deleting the selection removes
        // the file itself.
        music.getChildAt(0).findViewById(R.id.th).performLongClick();
        assertEquals(1, music.getMultiSelector().getSelectedPositions().size());
        MediaMenuActions.handleMenuItemClick(music, new org.robolectric.fakes.RoboMenuItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(music, 0);
        assertFalse(song.exists());
    }

    /** A video downloaded from a page offers that page, its other formats, and (in Downloads) play as music. */
    @Test
    public void aDownloadedVideoGoesToItsPageOrAnotherResolutionAndPlaysAsMusic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "Downloads");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Config.setRootDir(dir.getPath());
        // Registers block counts for the directory, so the download's storage checks see free
        // space.
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
        final MediaServer server = new MediaServer()
                .page("/page", "<html><head><title>Sea Clip</title></head><body><video src=\"/clip.mp4\"></video></body></html>")
                .put("/clip.mp4", "video/mp4", MediaServer.bytes(20_000));
        final Activity chooser = Robolectric.buildActivity(ChooseFormatActivity.class,
                ChooseFormatActivity.buildIntent(app, server.url("/page"), "test")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView formats = (RecyclerView) chooser.findViewById(R.id.format_recylerview);
                return formats != null && formats.getChildCount() > 0;
            }
        });
        ((RecyclerView) chooser.findViewById(R.id.format_recylerview)).getChildAt(0).performClick();
        chooser.findViewById(R.id.j3).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A download task is keyed by the page URL and the media URL joined with a bar.
                TaskInfo task = TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4"));
                return task != null && task.status == TaskInfo.TaskStatus.FINISH;
            }
        });
        // The server is stopped once the download has finished, so the later actions rely on the
        // page URL stored with the download.
        server.stop();

        ViewPager pager = openMyFiles();
        ListView videos = page(pager, DefaultPlaylist.ALL_VIDEOS.getId(), 1);
        assertTrue(click(more(videos), R.string.video_go_to_website_first_uppercase));
        // Going to the website opens the web view activity with the page URL as its data.
        assertEquals(server.url("/page"), started(YoutubeVideoWebViewActivity.class).getDataString());
        assertTrue(click(more(videos), R.string.down_other_resulotion));
        // Another resolution opens the format chooser with the page URL in key_ins_url.
        assertEquals(server.url("/page"), started(ChooseInsFormatActivity.class).getStringExtra("key_ins_url"));

        // The Downloads page uses -1 as its playlist id.
        assertTrue(click(more(page(pager, -1, 1)), R.string.play_as_music));
        started(MusicPlayerFullScreenActivity.class);
    }

    /** The title a download was stored with outlives the scan of My files and adding to a playlist. */
    @Test
    public void aDownloadKeepsItsTitleThroughTheScanAndInThePlaylist() throws Exception {
        File song = put("tune.mp3", new byte[512]);
        // The title stored with the download differs from the file name, so it shows whether the
        // scan keeps it.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).addFile(song.getPath(), "http://host/tune.mp3", "Sea Song", null, null);
        com.alvatix.premium.app.PhoenixApplication.getMediaScanner().scanNow(null);
        ViewPager pager = openMyFiles();
        ListView music = page(pager, DefaultPlaylist.ALL_AUDIOS.getId(), 1);
        assertEquals("Sea Song", music.getAdapter().getItem(0).getDetail().getTitle());
        assertTrue(click(more(music), R.string.add_to_playlist));
        assertEquals("Sea Song", page(pager, DefaultPlaylist.FAVORITE_AUDIOS.getId(), 1).getAdapter().getItem(0).getDetail().getTitle());
    }

    /** A row whose file is gone offers "Delete" (the row only); a delete that fails says so. */
    @Test
    public void aRowWhoseFileIsGoneIsDeletedFromTheListAndAFailedDeleteSaysSo() throws Exception {
        File song = put("gone.mp3", new byte[512]);
        final ListView music = page(openMyFiles(), DefaultPlaylist.ALL_AUDIOS.getId(), 1);
        final MediaItem shown = music.getAdapter().getItem(0);
        // The file is deleted after the row was shown; the reload must produce a new item object,
        // which the wait below checks by identity.
        assertTrue(song.delete());
        music.reload();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return music.getAdapter().getItem(0) != shown;
            }
        });
        settle(music, 1);

        PopupMenu popup = more(music);
        // A row without a file offers Delete but not Delete file.
        assertFalse(click(popup, R.string.delete_file));
        assertTrue(click(popup, R.string.delete));
        settle(music, 0);
        // Clicking Delete again on the same popup, after its row is gone, shows the failure toast
        // for one file.
        click(popup, R.string.delete);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getQuantityString(
                R.plurals.tip_delete_file_fail, 1, 1), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The title tag names the track; music info lists the server's matching candidates, and saving
     * one retitles the row, in Music and in the playlist that holds it.
     */
    @Test
    public void musicInfoOffersTheServersTagsAndTheListFollowsTheSavedTitle() throws Exception {
        // Two candidates, and only the first one has a provider name and an album.
        api.seed("{\"/v1/music/meta\": [{\"provider\": \"tunes\", \"providerName\": \"Tunes\", \"title\": \"Sea Song (Live)\","
                + " \"artist\": \"Waves\", \"album\": \"Blue\"}, {\"provider\": \"other\", \"title\": \"Hills\", \"artist\": \"Rocks\"}]}");
        File song = put("track.mp3", new byte[512]);
        // The title tag written into the file is what the Music row shows after the scan.
        MusicMetaUtil.writeMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Sea Song")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Waves").build(), song.getPath());
        MediaFileUtil.scanFile(song.getPath());
        ViewPager pager = openMyFiles();
        final ListView music = page(pager, DefaultPlaylist.ALL_AUDIOS.getId(), 1);
        assertEquals("Sea Song", music.getAdapter().getItem(0).getDetail().getTitle());
        assertTrue(click(more(music), R.string.add_to_playlist));
        final ListView playlist = page(pager, DefaultPlaylist.FAVORITE_AUDIOS.getId(), 1);

        assertTrue(click(more(music), R.string.view_music_info));
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking a5j loads the candidates, which the kh list shows once the response arrives.
        dialog.findViewById(R.id.a5j).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.findViewById(R.id.kh) != null;
            }
        });
        android.widget.ListView sources = (android.widget.ListView) dialog.findViewById(R.id.kh);
        assertEquals(2, sources.getAdapter().getCount());
        // Picks the first candidate, then clicks l1 and a5i in that order.
        sources.performItemClick(sources.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.l1).performClick();
        dialog.findViewById(R.id.a5i).performClick();
        // Passes only when both the Music row and the playlist row show the saved title.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MediaItem item = music.getAdapter().getItem(0);
                MediaItem listed = playlist.getAdapter().getItem(0);
                return item != null && "Sea Song (Live)".equals(item.getDetail().getTitle())
                        && listed != null && "Sea Song (Live)".equals(listed.getDetail().getTitle());
            }
        });
    }
}
