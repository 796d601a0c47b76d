/*
 * Tests the torrent chooser. The first test resolves a magnet VIEW intent to
 * ChooseTorrentFormatActivity and sees the screen close with a plugin toast while the plugin is
 * missing. From a host activity, the plugin dialog then fetches the plugin from a local AppServer,
 * and the screen opens with the magnet's name and size and its files listed as checked. The second
 * test creates the plugin file itself, serves a hand-built two-file torrent that uses the
 * MediaServer as its web seed, and unchecks one file. It feeds back a chosen folder as a picker
 * result, waits for the remaining file and a notification, and follows that notification into My
 * files. The servers stop in finally blocks.
 */
package com.alvatix.premium.activity;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvatix.playlist.download.DownloadListView;
import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.server.AppServer;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A magnet link from another app opens the torrent screen; without the plugin it is offered. A
 * torrent's chosen files download into the chosen folder and show in My files' Downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseTorrentFormatActivityTest {
    /**
     * dn=Big%20Film percent-decodes to the display name "Big Film", and xl gives the exact length
     * of 7340032 bytes (7 × 1,048,576), which the screen shows as the size.
     */
    private static final String MAGNET = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=Big%20Film&xl=7340032";

    @Test
    public void aMagnetLinkOpensTheTorrentScreenOnceThePluginIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(MAGNET));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        // The manifest's intent filters must rank this activity first among the handlers of a
        // magnet VIEW intent.
        assertEquals(ChooseTorrentFormatActivity.class.getName(), handlers.get(0).activityInfo.name);

        // Without the plugin the screen says so and closes.
        Activity torrent = Robolectric.buildActivity(ChooseTorrentFormatActivity.class, view).setup().get();
        assertTrue(torrent.isFinishing());
        assertEquals(app.getString(R.string.downloading_codec_plugin), ShadowToast.getTextOfLatestToast());

        // From the app, the plugin dialog downloads the plugin from the app's server.
        AppServer server = new AppServer(0);
        try {
            // Pointing the API URL at the local server makes the plugin request go there.
            Config.setCustomApiUrl(server.url());
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            NavigationManager.openTorrentFormat(host, "Big Film", MAGNET, null, null, false);
            final AlvatixDialog dialog = (AlvatixDialog) ShadowDialog.getLatestDialog();
            // Waits until the dialog's content text is filled, which happens only after the server
            // has answered.
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    TextView content = (TextView) dialog.findViewById(R.id.content);
                    return content != null && content.getText().length() > 0;
                }
            });
            dialog.findViewById(R.id.tj).performClick();
            final AppCompatActivity from = host;
            // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity
            // below still returns it.
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(from).peekNextStartedActivity() != null;
                }
            });
            assertTrue(PluginIdentity.TORRENT.isSupported());
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(ChooseTorrentFormatActivity.class.getName(), started.getComponent().getClassName());

            Activity screen = Robolectric.buildActivity(ChooseTorrentFormatActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            AlvatixDialog files = (AlvatixDialog) ShadowDialog.getLatestDialog();
            assertTrue(!screen.isFinishing());
            assertEquals("Big Film", ((TextView) files.findViewById(R.id.qs)).getText().toString());
            // Both sides go through formatSizeInfo, so the check does not depend on how sizes are
            // formatted.
            assertEquals(com.wandoujia.base.utils.TextUtil.formatSizeInfo(7340032), ((TextView) files.findViewById(R.id.p3)).getText().toString());

            // The torrent's files are listed, each chosen; a tap unchooses one.
            final RecyclerView list = (RecyclerView) files.findViewById(R.id.v0);
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Robolectric does not lay out this list inside the dialog by itself.
                    // Measuring and laying it out on each poll makes it create rows; the raw 1000
                    // is a MeasureSpec in UNSPECIFIED mode, since that mode's bits are zero.
                    list.measure(1000, 1000);
                    list.layout(0, 0, 1000, 1000);
                    return list.getChildCount() > 0;
                }
            });
            android.view.View row = list.getChildAt(0);
            // A magnet with no file list yet shows one row titled with its display name.
            assertEquals("Big Film", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertTrue(((CheckBox) row.findViewById(R.id.a8w)).isChecked());
            assertTrue(files.findViewById(R.id.uy).isEnabled());
            row.performClick();
            // The tap unchecks the row, and with nothing checked the test expects the uy view to
            // be disabled.
            assertTrue(!((CheckBox) row.findViewById(R.id.a8w)).isChecked());
            assertTrue(!files.findViewById(R.id.uy).isEnabled());
        } finally {
            server.stop();
        }
    }

    /**
     * Writes a bencoded byte string, which is the length, a colon, then the text, so bytes("Sea")
     * gives "3:Sea". The character count equals the byte count because the payload is encoded as
     * ISO-8859-1, which uses one byte per character.
     */
    private static String bytes(String text) {
        return text.length() + ":" + text;
    }

    @Test
    public void theChosenFilesOfATorrentDownloadIntoTheChosenFolderAndShowInMyFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File plugin = PluginIdentity.TORRENT.getFile();
        // Creating the plugin's file up front puts this test on the plugin-present path that the
        // first test reached by downloading; both mkdirs and createNewFile must succeed.
        assertTrue(plugin.getParentFile().mkdirs() && plugin.createNewFile());
        File root = new File(app.getExternalFilesDir(null), "Downloads");
        File films = new File(root, "Films");
        assertTrue(films.mkdirs());
        Config.setRootDir(root.getPath());
        MediaServer server = new MediaServer()
                .put("/seed/Sea/Sea Film.mp4", "video/mp4", MediaServer.bytes(3000))
                .put("/seed/Sea/Extras.mp4", "video/mp4", MediaServer.bytes(2000));
        // A two-file torrent whose web seed is the server's /seed/ folder.
        server.put("/sea.torrent", "application/x-bittorrent", ("d" + bytes("url-list") + bytes(server.url("/seed/"))
                + bytes("info") + "d" + bytes("files") + "l"
                + "d" + bytes("length") + "i3000e" + bytes("path") + "l" + bytes("Sea Film.mp4") + "ee"
                + "d" + bytes("length") + "i2000e" + bytes("path") + "l" + bytes("Extras.mp4") + "ee"
                + "e" + bytes("name") + bytes("Sea") + bytes("piece length") + "i16384e" + bytes("pieces") + bytes("")
                + "ee").getBytes(StandardCharsets.ISO_8859_1));
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            NavigationManager.openTorrentFormat(host, "Sea", server.url("/sea.torrent"), null, null, false);
            Activity screen = Robolectric.buildActivity(ChooseTorrentFormatActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            AlvatixDialog dialog = (AlvatixDialog) ShadowDialog.getLatestDialog();
            final RecyclerView list = (RecyclerView) dialog.findViewById(R.id.v0);
            waitFor(() -> {
                list.measure(1000, 1000);
                list.layout(0, 0, 1000, 1000);
                // Both files of the torrent must appear as rows before the second row can be read
                // and clicked.
                return list.getChildCount() == 2;
            });
            // A multi-file row is titled with the torrent name and the file path. Clicking it
            // unchecks Extras, so only Sea Film should download.
            assertEquals("Sea/Extras.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
            list.getChildAt(1).performClick();

            // Download opens the folder panel; the folder picked there is where the files go.
            dialog.findViewById(R.id.uy).performClick();
            dialog.findViewById(R.id.zh).performClick();
            // The picker that the screen started is answered directly with the Films path, as if
            // the user had chosen it, so no picker activity runs.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("intent_data_path", films.getPath()));
            dialog.findViewById(R.id.j3).performClick();
            // The torrent's name becomes a subfolder of the chosen folder, and the file keeps its
            // own name inside it.
            File film = new File(films, "Sea/Sea Film.mp4");
            // Waits for both the full 3000 bytes and a posted notification, because the
            // notification's intent is used next.
            waitFor(() -> film.length() == 3000 && !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().isEmpty());
            // The unchecked file must never be created, not even as an empty file.
            assertTrue(!new File(films, "Sea/Extras.mp4").exists());

            // The finished download's notification opens My files, whose Downloads show the film.
            Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
            // My files is built from the intent saved in the notification's PendingIntent, just as
            // tapping the notification would open it.
            MyThingsActivity myFiles = Robolectric.buildActivity(MyThingsActivity.class,
                    shadowOf(done.contentIntent).getSavedIntent()).setup().get();
            ViewPager pager = (ViewPager) myFiles.findViewById(R.id.vx);
            // The current page's index is used as a child index, so the pager's children must be
            // in page order here.
            DownloadListView downloads = (DownloadListView) pager.getChildAt(pager.getCurrentItem());
            MyThingsActivityTest.waitFor(downloads, 1);
            assertEquals("Sea Film.mp4", downloads.getAdapter().getItem(0).getDetail().getTitle());
        } finally {
            server.stop();
        }
    }
}
