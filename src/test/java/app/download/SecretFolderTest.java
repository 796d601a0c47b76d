/*
 * Two Robolectric tests move media into a password-protected folder and check that the library no
 * longer shows it. The first test writes a 256-byte video, scans it into the library and hides it
 * through PrivacyClickListener. It then drives the password dialog through setting a password, a
 * wrong entry and a right one, and checks that the secret activity lists the file. The second test
 * serves a page from a local MediaServer, picks its single format with the hide box ticked, polls
 * the task store until the download finishes, and checks the file, the .nomedia marker and the
 * empty library. The helpers collect and enter fill whatever password fields the latest dialog
 * shows.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.premium.activity.ChooseFormatActivity;
import com.alvatix.premium.activity.CleanDownLoadActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.premium.downloader.SecretFileActivity;
import com.alvatix.taskManager.datasets.TaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SecretFolderTest {

    /**
     * Walks the view tree depth-first and adds every EditText in layout order, so enter can fill
     * the fields by position; other leaf views are skipped.
     */
    private static void collect(android.view.View view, java.util.List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /**
     * The count assertion makes the number of arguments name the dialog expected: two fields
     * (entry and confirmation) when no password is set yet, one when unlocking. The dialog is
     * returned so the caller can check whether it stayed open.
     */
    private static AlertDialog enter(String... passwords) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        assertEquals(passwords.length, fields.size());
        for (int i = 0; i < passwords.length; i++) {
            fields.get(i).setText(passwords[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void aHiddenFileGoesBehindThePassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(Config.getContentDir(Config.ContentDir.VIDEO), "private.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[256]);
        out.close();
        // Scanning first puts the video in the library, so the empty playlist query below shows
        // that hiding removed it, not that it was never there.
        MediaFileUtil.scanFile(video.getPath());

        new PrivacyClickListener(video.getPath()).onAction();
        File hidden = new File(SecretFileUtil.getSecretDir(), "private.mp4");
        assertTrue(hidden.exists());
        assertFalse(video.exists());
        assertTrue(DataManager.getInstance(app).queryPlaylist(DefaultPlaylist.ALL_VIDEOS.getId(), null, 0).isEmpty());

        CleanDownLoadActivity host = Robolectric.buildActivity(CleanDownLoadActivity.class).setup().get();
        SecretPrefs.showPasswordDialog(host);
        // No password exists yet, so the dialog has two fields; matching entries set the password
        // and start the secret activity.
        enter("1234", "1234");
        assertEquals(SecretFileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SecretPrefs.showPasswordDialog(host);
        // A wrong entry keeps the dialog showing and starts nothing. The dialog is dismissed
        // before showing the next one, so getLatestDialog then returns the new dialog.
        AlertDialog wrong = enter("9999");
        assertTrue(wrong.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        wrong.dismiss();
        SecretPrefs.showPasswordDialog(host);
        enter("1234");
        assertEquals(SecretFileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SecretFileActivity secret = Robolectric.buildActivity(SecretFileActivity.class).setup().get();
        com.alvatix.playlist.ListView list = (com.alvatix.playlist.ListView)
                ((android.view.ViewGroup) secret.findViewById(android.R.id.content)).getChildAt(0);
        // The list loads asynchronously: each round idles the main looper and sleeps 10 ms, for at
        // most 300 rounds. The assertion below fails if exactly one item never shows up. The
        // expected title is the file name without its extension.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("private", list.getAdapter().getItem(0).getDetail().getTitle());
    }
    @Test
    public void aHiddenDownloadGoesIntoTheSecretFolderAndStaysOutOfTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaServer server = new MediaServer()
                .page("/page", "<html><head><title>Sea Clip</title></head><body><video src=\"/clip.mp4\"></video></body></html>")
                .put("/clip.mp4", "video/mp4", MediaServer.bytes(3000));
        // The secret folder and its parent don't exist yet.
        File secretDir = SecretFileUtil.getSecretDir();
        // The download itself must create the whole folder chain.
        assertTrue(!secretDir.getParentFile().exists());
        // The arguments are path, total blocks, free blocks and available blocks, so the space
        // check sees room for the 3000-byte clip.
        ShadowStatFs.registerStats(secretDir, 100_000, 50_000, 50_000);
        android.app.Activity chooser = Robolectric.buildActivity(ChooseFormatActivity.class,
                ChooseFormatActivity.buildIntent(app, server.url("/page"), "test")).setup().get();
        RecyclerView formats = null;
        // findViewById is repeated inside the loop because the format list may not exist until the
        // page has been parsed; the loop gives up after 500 rounds of 20 ms.
        for (int i = 0; i < 500 && (formats == null || formats.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            formats = (RecyclerView) chooser.findViewById(com.mobiu.downloader.R.id.format_recylerview);
            Thread.sleep(20);
        }
        formats.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) chooser.findViewById(com.mobiu.downloader.R.id.zi)).setChecked(true);
        chooser.findViewById(com.mobiu.downloader.R.id.j3).performClick();
        // The expected file name is the page's title plus the media extension.
        File hidden = new File(secretDir, "Sea Clip.mp4");
        TaskInfo task = null;
        for (int i = 0; i < 500 && (task == null || task.status != TaskInfo.TaskStatus.FINISH); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The task key is the page URL and the media URL joined by "|". The task stays null
            // until the download registers under that key.
            task = TaskStore.getTaskByKey(server.url("/page") + "|" + server.url("/clip.mp4"));
            Thread.sleep(20);
        }
        server.stop();
        assertEquals(3000, hidden.length());
        assertTrue(new File(secretDir, ".nomedia").exists());
        assertTrue(DataManager.getInstance(app).queryPlaylist(DefaultPlaylist.ALL_VIDEOS.getId(), null, 0).isEmpty());
    }
}
