/*
 * Exercises the download chooser end to end against a local MediaServer serving one titled page
 * that embeds a SIZE-byte video. Each test opens ChooseFormatActivity on the page URL, waits for
 * the formats, picks the first and presses R.id.j3 to download. Results are read from TaskStore,
 * the target folder, the notification manager shadow and the latest dialog. setUp points Config's
 * root folder at Downloads under the app's external files and registers StatFs figures for it;
 * tearDown stops the server. Helpers build choosers, count this server's tasks by status and
 * switch the active network.
 */
package com.alvatix.premium.dialog;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.premium.activity.ChooseFormatActivity;
import com.alvatix.premium.activity.NightModeSettingActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.mobiu.downloader.R;
import com.wandoujia.base.utils.TextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import app.download.DownloadTaskManager;
import app.download.MusicBarHelper;
import app.download.TaskStore;

/**
 * Page URL -> formats with sizes -> name and folder -> the file lands there, and is told on the
 * download channel; the download settings (at once, speed limit, Wi-Fi only) hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFormatPopupFragmentTest {
    /**
     * 150000 bytes. At the 128 KiB/s limit used below, one clip takes about 1.14 s, and two in
     * series take about 2.29 s.
     */
    private static final int SIZE = 150_000;
    private MediaServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The page title becomes the video title and the default name "Sea Clip.mp4".
        server = new MediaServer()
                .page("/page", "<html><head><title>Sea Clip</title></head><body><video src=\"/clip.mp4\"></video></body></html>")
                .put("/clip.mp4", "video/mp4", MediaServer.bytes(SIZE));
        Application app = RuntimeEnvironment.getApplication();
        dir = new File(app.getExternalFilesDir(null), "Downloads");
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Config.setRootDir(dir.getPath());
        // Registers 100000 blocks with 50000 free and 50000 available for the Downloads folder.
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the chooser on the page and returns the activity once the formats are listed. */
    private Activity openChooser() throws Exception {
        final Activity activity = Robolectric.buildActivity(ChooseFormatActivity.class,
                ChooseFormatActivity.buildIntent(RuntimeEnvironment.getApplication(), server.url("/page"), "test")).setup().get();
        // ServerRule.waitFor polls the callable. A bound child in the list means the formats have
        // arrived from the page.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.format_recylerview);
                return list != null && list.getChildCount() > 0;
            }
        });
        return activity;
    }

    private static void pickFirstFormat(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.format_recylerview);
        View row = list.getChildAt(0);
        assertEquals("Sea Clip", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        // The first row must show SIZE formatted by TextUtil.formatSizeInfo, so the size shown
        // comes from the served file.
        assertEquals(TextUtil.formatSizeInfo(SIZE), ((TextView) row.findViewById(R.id.zl)).getText().toString());
        row.performClick();
        // Idling runs the UI updates posted by the click, such as filling in the name field
        // checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText nameField(Activity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.ze)).getEditText();
    }

    /** A new chooser with the page's video picked under name, its Download button to press. */
    private View chooser(String name) throws Exception {
        Activity activity = openChooser();
        pickFirstFormat(activity);
        nameField(activity).setText(name);
        return activity.findViewById(R.id.j3);
    }

    /** How many of this test's downloads are in status. */
    private int count(TaskInfo.TaskStatus status) {
        int count = 0;
        for (TaskInfo task : TaskStore.getAll()) {
            // Only tasks whose URL starts with this server's root are counted; other entries in
            // TaskStore are ignored.
            count += task.status == status && task.url.startsWith(server.url("/")) ? 1 : 0;
        }
        return count;
    }

    /** Switches the network in use, as the system tells it. */
    private static void onNetwork(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // The network is marked connected and available with the given type. The broadcast then
        // tells the app's receivers that connectivity changed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static java.util.List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPageVideoIsDownloadedIntoTheChosenFolderUnderTheChosenName() throws Exception {
        Activity activity = openChooser();
        pickFirstFormat(activity);
        assertEquals("Sea Clip.mp4", nameField(activity).getText().toString());
        nameField(activity).setText("My clip.mp4");
        activity.findViewById(R.id.j3).performClick();
        final File file = new File(dir, "My clip.mp4");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A task's key is the page URL and the media URL joined by "|".
                TaskInfo task = TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4"));
                return task != null && task.status == TaskInfo.TaskStatus.FINISH;
            }
        });
        assertEquals(SIZE, file.length());

        // Told on the download channel; a tap opens My files on the Downloads tab.
        waitFor(() -> !notifications().isEmpty());
        Notification done = notifications().get(0);
        assertEquals("Channel_Id_Download", done.getChannelId());
        assertEquals(activity.getString(R.string.download_success), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the notification's tap must carry the Downloads tab URI of the
        // my-things screen.
        assertEquals("navigation://mything/DOWNLOAD", shadowOf(done.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void withNightModeOnTheChooserIsDarkUnderLightText() throws Exception {
        // The previous default is restored in finally, so night mode does not carry into later
        // tests in the process.
        int mode = AppCompatDelegate.getDefaultNightMode();
        try {
            ((SwitchCompat) Robolectric.buildActivity(NightModeSettingActivity.class).setup().get()
                    .findViewById(R.id.lz)).setChecked(true);
            Activity activity = openChooser();
            assertEquals(0xFF212121, ((ColorDrawable) activity.findViewById(R.id.wq).getBackground()).getColor());
            assertEquals(0xDEFFFFFF, ((TextView) activity.findViewById(R.id.video_title)).getCurrentTextColor());
        } finally {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    @Test
    public void aFailedDownloadIsToldOnlyWhileTheDownloadBoxIsOn() throws Exception {
        Activity activity = openChooser();
        pickFirstFormat(activity);
        // The server is stopped before Download is pressed, so the fetch fails. The download
        // channel is turned off first.
        server.stop();
        MusicBarHelper.setDownloadChannelEnabled(false);
        activity.findViewById(R.id.j3).performClick();
        // Waiting for one ERROR task and no running task ensures the failure is final before the
        // empty notification check.
        waitFor(() -> count(TaskInfo.TaskStatus.ERROR) == 1 && DownloadTaskManager.getRunningCount() == 0);
        assertTrue(notifications().isEmpty());

        MusicBarHelper.setDownloadChannelEnabled(true);
        // With the server still down, the resumed task fails again, and this time the
        // download_failed text is posted.
        DownloadTaskManager.resumeAll();
        waitFor(() -> !notifications().isEmpty());
        assertEquals(activity.getString(R.string.download_failed),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onMobileDataOneAtOnceWithinTheSpeedLimit() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        Config.setDataDownloadThread(1);
        // 128 * 1024 = 131072 bytes per second, so two clips one after another take at least 2 *
        // 150000 / 131072 ≈ 2.29 s, hence the 2000 ms check.
        Config.setDownloadSpeedLimit(128 * 1024);
        View first = chooser("A.mp4");
        View second = chooser("B.mp4");
        long start = System.currentTimeMillis();
        first.performClick();
        second.performClick();
        // One runs while the other waits; never two at once.
        final int[] most = new int[2];
        waitFor(() -> {
            int running = count(TaskInfo.TaskStatus.RUNNING);
            most[0] = Math.max(most[0], running);
            most[1] = Math.max(most[1], running == 1 ? count(TaskInfo.TaskStatus.PENDING) : 0);
            return count(TaskInfo.TaskStatus.FINISH) == 2;
        });
        assertEquals(1, most[0]);
        assertEquals(1, most[1]);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Config.setDownloadSpeedLimit(-1);
        Config.setDataDownloadThread(2);
    }

    @Test
    public void wifiOnlyDownloadsWaitOnMobileDataAndStartOnWifi() throws Exception {
        MusicBarHelper.setWifiOnlyEnabled(true);
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        chooser("A.mp4").performClick();
        // On mobile data with Wi-Fi only on, the task must sit pending with no file written.
        waitFor(() -> DownloadTaskManager.getRunningCount() == 0);
        assertEquals(1, count(TaskInfo.TaskStatus.PENDING));
        assertTrue(!new File(dir, "A.mp4").exists());

        // The Wi-Fi broadcast alone must start the pending task and write the full file.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> count(TaskInfo.TaskStatus.FINISH) == 1);
        assertEquals(SIZE, new File(dir, "A.mp4").length());
    }

    @Test
    public void afterTheFirstStartADownloadAsksForBlockedNotifications() throws Exception {
        // With the first launch marked done and notifications blocked in the shadow, pressing
        // Download must show the dialog asking to allow them.
        Config.setFirstLaunch(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity activity = openChooser();
        pickFirstFormat(activity);
        activity.findViewById(R.id.j3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.allow_push_notifications_for_downloads),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aNameThatExistsIsRefusedBeforeDownloading() throws Exception {
        // An empty file with the default name already exists. Pressing Download must set an error
        // on the name field and store no task.
        assertTrue(new File(dir, "Sea Clip.mp4").createNewFile());
        Activity activity = openChooser();
        pickFirstFormat(activity);
        activity.findViewById(R.id.j3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.ze)).getError());
        assertNull(TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4")));
    }

    @Test
    public void tooLittleSpaceInTheChosenFolderSaysSoAndDoesNotDownload() throws Exception {
        File small = new File(dir, "Small");
        assertTrue(small.mkdirs());
        // The data folder gets ample space, while Small reports only 10 free blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        ShadowStatFs.registerStats(small, 100, 10, 10);
        Activity activity = openChooser();
        pickFirstFormat(activity);
        activity.findViewById(R.id.zh).performClick();
        // The folder picker's result is delivered by hand, with the path under "intent_data_path",
        // to choose Small as the target.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("intent_data_path", small.getPath()));
        activity.findViewById(R.id.j3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The space dialog's message must start with the chosen folder's path, and no task may be
        // stored.
        assertTrue(message.getText().toString().startsWith(small.getPath()));
        assertNull(TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4")));
    }

    @Test
    public void aPartnerGuideWhoseRuleMatchesTheLinkIsOfferedAfterTheDownload() throws Exception {
        app.download.GuidePrefs.getPrefs().edit().putBoolean("after_download_guide_shown", true).commit();
        // The guide's regex "/page$" matches the page URL, which ends in /page, so its title "Get
        // the player" must appear in the latest dialog after Download.
        Config.setContentString("key.app_guide_tnb",
                "[{\"textTitle\":\"Get the player\",\"packageName\":\"com.example.player\",\"enable\":true,\"regex\":\"/page$\"}]");
        Activity activity = openChooser();
        pickFirstFormat(activity);
        activity.findViewById(R.id.j3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(com.wandoujia.rpc.R.id.title);
        assertEquals("Get the player", title.getText().toString());
    }
}
