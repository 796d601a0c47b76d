/*
 * Drives the app's share popups end to end under Robolectric. Each test opens a screen the way a
 * user would: either the browser home on a page served by MediaServer, or the My files list. It
 * then triggers share and inspects two things: the fragment tagged "share" and the Intent its host
 * activity starts. Setup registers one fake messenger activity that takes ACTION_SEND for text and
 * video, so the popup's list is expected to hold a header plus that one app. Config, TabManager
 * and TaskStore are process-wide state that tests set before opening screens.
 */
package com.alvatix.premium.share;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.playlist.download.DownloadListView;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.MyThingsActivity;
import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.premium.share.fragment.ShareLocalMediaWithoutUrlPopup;
import com.alvatix.premium.share.fragment.ShareNetworkMediaPopup;
import com.alvatix.server.AppServer;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.mobiu.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import app.download.TabManager;
import app.download.TaskStore;

/** The share popups from where the app opens them (browser's share, My files' share). */
@RunWith(RobolectricTestRunner.class)
public class SharePopupsTest {

    @Before
    public void installMessenger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // addActivityIfNotPresent lets this run before every test in one process without adding a
        // second copy. Label and icon come from framework resources, so the entry resolves without
        // any app-specific resource.
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        activity.labelRes = android.R.string.ok;
        activity.icon = android.R.drawable.ic_menu_share;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // Granted so the tests that download into the video folder can write there.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nothing listens here: no short link, so the long link is shared.
        Config.setCustomApiUrl("http://127.0.0.1:9/");
        // TabManager outlives each test. Starting from one speed-dial tab keeps earlier tests'
        // tabs from being the current tab that browserShare shares.
        TabManager.INSTANCE.openSpeedDial();
    }

    /**
     * Returns the share popup's root view cast to ListView. It throws NullPointerException when no
     * fragment tagged "share" is added, and ClassCastException if that root is not a list.
     */
    private static ListView apps(FragmentActivity host) {
        return (ListView) host.getSupportFragmentManager().findFragmentByTag("share").getView();
    }

    /** A page with one video of size bytes, served at /watch. */
    private static MediaServer dancePage(int size) throws java.io.IOException {
        // page serves the HTML at /watch, and put serves size zero-filled bytes at /dance.mp4 as
        // video/mp4. The tests expect the page title, Dance, to become the saved file name
        // Dance.mp4.
        return new MediaServer().page("/watch",
                "<html><head><title>Dance</title></head><body><video src=\"/dance.mp4\"></video></body></html>")
                .put("/dance.mp4", "video/mp4", MediaServer.bytes(size));
    }

    /**
     * Opens the home on url, then calls share on the current tab's fragment. The main looper is
     * idled after each step, so the page load and then the share fragment transaction have run
     * before the caller looks for the popup. It returns the home, which hosts the popup.
     */
    private static FragmentActivity browserShare(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(),
                YoutubeVideoWebViewActivity.class);
        FragmentActivity home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabManager.INSTANCE.getCurrentTab().getFragment().share();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void browserShareListsTheAppsAndSendsTheLinkToTheOneTapped() throws Exception {
        MediaServer server = dancePage(1000);
        try {
            final FragmentActivity home = browserShare(server.url("/watch"));
            assertTrue(home.getSupportFragmentManager().findFragmentByTag("share") instanceof ShareNetworkMediaPopup);
            ListView list = apps(home);
            assertEquals(2, list.getCount()); // the header and the one app that takes text
            // Position 0 is the header, so position 1 is the fake messenger row; clicking it
            // should start the share.
            View app = list.getAdapter().getView(1, null, list);
            app.performClick();
            // getNextStartedActivity removes the recorded Intent from the shadow's queue; exactly
            // one start is expected here.
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("text/plain", sent.getType());
            assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
            // contains rather than equals allows other text around the URL in EXTRA_TEXT.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(server.url("/watch")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void thePartnerAppRuleOfTheServersContentConfigShowsItsGuide() throws Exception {
        MediaServer pages = dancePage(1000);
        AppServer app = new AppServer(0);
        // Seeds /v1/content/config with one guide rule under key.app_guide_tnb_share. Its regex
        // /watch is what the shared page URL matches.
        app.seed("{\"/v1/content/config\": {\"key.app_guide_tnb_share\": {\"appName\": \"Partner\","
                + " \"textTitle\": \"Get Partner\", \"btnInstall\": \"Install\", \"packageName\": \"com.partner.app\","
                + " \"enable\": true, \"regex\": \"/watch\"}}}");
        try {
            // the first start fetches the content settings for the next one
            Config.setCustomApiUrl(app.url());
            // A throwaway home is started and fully torn down only to trigger the content-config
            // fetch from AppServer.
            Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup()
                    .pause().stop().destroy();
            // Polls until the stored content_config is non-empty. Opening the share before then
            // would read settings that are not there yet.
            waitFor(() -> !Config.getOnlineConfig("content_config").isEmpty());
            // The link matches the partner app's rule: its guide shows in the share popup's header.
            FragmentActivity home = browserShare(pages.url("/watch"));
            // The header text is the rule's textTitle, "Get Partner", read from the view with id
            // a83.
            assertEquals("Get Partner", ((TextView) apps(home).findViewById(R.id.a83)).getText().toString());
        } finally {
            // Both servers stop even when an assertion fails, so no later test talks to a leftover
            // server.
            app.stop();
            pages.stop();
        }
    }

    @Test
    public void sendVideoDownloadsThenHandsTheFileToActionSend() throws Exception {
        // 80 000 bytes: the final size check below compares against this same number.
        MediaServer server = dancePage(80_000);
        try {
            File dir = new File(Config.getVideoDownloadDir());
            // mkdirs returns false when the folder already exists, so isDirectory is tried first.
            // The assertion fails only when the folder cannot be made.
            assertTrue(dir.isDirectory() || dir.mkdirs());
            // Registers 100 000 blocks with 50 000 free and available for the download folder. The
            // test relies on this being room for the video, unlike the 10 blocks in the next test.
            ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
            final FragmentActivity home = browserShare(server.url("/watch"));
            final View send = apps(home).findViewById(R.id.share_header_send);
            // The header view is looked up inside the popup's list.
            assertEquals(0, ((FrameLayout) apps(home).findViewById(R.id.vp)).getChildCount()); // no rule, no guide
            waitFor(() -> send.getVisibility() == View.VISIBLE); // after the page's video is found
            send.performClick();
            // The send happens only after a download, so the started Intent is polled for. peek
            // leaves it in the queue for getNextStartedActivity to take.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("video/*", sent.getType());
            // Unlike the link share, this Intent names the package only, not a component.
            assertEquals("com.whatsapp", sent.getPackage());
            Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // The video travels as a content: URI rather than a file: path.
            assertEquals("content", file.getScheme());
            assertTrue(file.getPath().endsWith("Dance.mp4"));
            // All 80 000 bytes must be on disk, so the send waited for a complete download.
            assertEquals(80_000, new File(dir, "Dance.mp4").length());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(server.url("/watch")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancellingASendThatCouldNotStartKeepsTheEarlierDownload() throws Exception {
        MediaServer server = dancePage(80_000);
        try {
            File dir = new File(Config.getVideoDownloadDir());
            assertTrue(dir.isDirectory() || dir.mkdirs());
            ShadowStatFs.registerStats(dir, 100, 10, 10); // no room for the video
            // An earlier, paused download of the same video, into another folder.
            File partial = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Dance.mp4");
            // Creates an empty file so the earlier task's path exists; the test then checks that
            // this file survives.
            new FileOutputStream(partial).close();
            TaskInfo earlier = new TaskInfo(TaskInfo.TaskType.TASK_VIDEO);
            // The key joins the page URL and the media URL with a bar, matching the video that the
            // share will find on /watch.
            earlier.taskKey = server.url("/watch") + "|" + server.url("/dance.mp4");
            earlier.status = TaskInfo.TaskStatus.PAUSED;
            earlier.setFilePath(partial.getAbsolutePath());
            TaskStore.save(earlier);

            final FragmentActivity home = browserShare(server.url("/watch"));
            final View send = apps(home).findViewById(R.id.share_header_send);
            waitFor(() -> send.getVisibility() == View.VISIBLE);
            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Idling first lets the dialog tagged download_and_share be added before it is looked
            // up.
            final DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("download_and_share");
            waitFor(() -> dialog.getDialog().findViewById(R.id.wl).getVisibility() == View.VISIBLE); // could not start
            dialog.getDialog().findViewById(R.id.wk).performClick();
            // A fixed sleep rather than waitFor, because the expected result is that nothing gets
            // removed, and that has no event to poll for.
            Thread.sleep(500);

            // Both the earlier task's record and its file must remain after the cancel.
            assertNotNull(TaskStore.getTaskInfo(earlier.id));
            assertTrue(partial.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void myFilesShareOfOneFileSendsThatFile() throws Exception {
        // A 4096-byte zero-filled clip is placed in the video content folder for My files to list.
        File file = new File(Config.getContentDir(Config.ContentDir.VIDEO), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[4096]);
        out.close();
        // navigateToMyThing only records a started Intent. The test reads it back from the
        // application and builds MyThingsActivity from it, since Robolectric does not launch
        // started activities by itself.
        NavigationManager.navigateToMyThing(RuntimeEnvironment.getApplication(), MyThingItem.DOWNLOAD);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MyThingsActivity host = Robolectric.buildActivity(MyThingsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) host.findViewById(R.id.vx);
        // Each DownloadListView page already in the pager is refreshed, so clip.mp4 is picked up.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof DownloadListView) {
                ((DownloadListView) pager.getChildAt(i)).refresh();
            }
        }
        // The menu item is clicked again on every poll until a "share" fragment is added, instead
        // of being clicked once.
        waitFor(() -> {
            shadowOf(host).clickMenuItem(R.id.b4);
            return host.getSupportFragmentManager().findFragmentByTag("share") != null;
        });
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("share") instanceof ShareLocalMediaWithoutUrlPopup);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = apps(host);
        // Position 1 skips the header, as in the browser test.
        list.getAdapter().getView(1, null, list).performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content: URI whose path ends with the clip's name.
        assertTrue(stream.getPath().endsWith("clip.mp4"));
    }
}
