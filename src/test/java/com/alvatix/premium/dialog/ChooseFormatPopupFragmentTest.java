package com.alvatix.premium.dialog;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.premium.activity.ChooseFormatActivity;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import app.download.TaskStore;

/** B5: page URL -> formats with sizes -> name and folder -> the file lands there. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFormatPopupFragmentTest {
    private static final int SIZE = 150_000;
    private MediaServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new MediaServer()
                .page("/page", "<html><head><title>Sea Clip</title></head><body><video src=\"/clip.mp4\"></video></body></html>")
                .put("/clip.mp4", "video/mp4", MediaServer.bytes(SIZE));
        Application app = RuntimeEnvironment.getApplication();
        dir = new File(app.getExternalFilesDir(null), "Downloads");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Config.setRootDir(dir.getPath());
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
        assertEquals(TextUtil.formatSizeInfo(SIZE), ((TextView) row.findViewById(R.id.zl)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText nameField(Activity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.ze)).getEditText();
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
                TaskInfo task = TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4"));
                return task != null && task.status == TaskInfo.TaskStatus.FINISH;
            }
        });
        assertEquals(SIZE, file.length());
    }

    @Test
    public void afterTheFirstStartADownloadAsksForBlockedNotifications() throws Exception {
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
        assertTrue(new File(dir, "Sea Clip.mp4").createNewFile());
        Activity activity = openChooser();
        pickFirstFormat(activity);
        activity.findViewById(R.id.j3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.ze)).getError());
        assertNull(TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4")));
    }

    @Test
    public void tooLittleSpaceSaysSoAndDoesNotDownload() throws Exception {
        ShadowStatFs.registerStats(dir, 100, 10, 10);
        Activity activity = openChooser();
        pickFirstFormat(activity);
        activity.findViewById(R.id.j3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4")));
    }

    @Test
    public void aPartnerGuideWhoseRuleMatchesTheLinkIsOfferedAfterTheDownload() throws Exception {
        app.download.GuidePrefs.getPrefs().edit().putBoolean("after_download_guide_shown", true).commit();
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
