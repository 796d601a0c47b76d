/*
 * Tests the counter on the home screen's global download button. The first test downloads from a
 * ServerSocket that accepts connections but never answers, so the task stays running; after
 * idling, the button shows "1", and a click opens My files at its download section. The second
 * test accepts the connection, then pauses and resumes the task. It then answers the old run with
 * a 404 and waits for the task to turn to ERROR; the button must still count 1, because the
 * resumed run is still waiting. Each test deletes its task and closes its socket at the end.
 */
package com.alvatix.premium.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.alvatix.premium.activity.MyThingsActivity;
import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;

import app.download.DownloadTaskManager;
import app.download.TaskStore;

@RunWith(RobolectricTestRunner.class)
public class GlobalDownloadActionTest {

    @Test
    public void theHomeCountsTheRunningDownloadsAndOpensThemInMyFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both tests set this preference before building the home activity.
        Config.genericConfigPrefs().edit().putBoolean("yt-content-region", true).commit();
        YoutubeVideoWebViewActivity home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Button button = (Button) home.findViewById(R.id.global_download_button);
        // With no downloads, the button is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, button.getVisibility());

        // A server that never answers keeps the download running.
        ServerSocket silent = new ServerSocket(0);
        TaskInfo task = DownloadTaskManager.add("http://127.0.0.1:" + silent.getLocalPort() + "/clip.mp4",
                Config.getRootDir(), "clip.mp4", "clip", "video/mp4", "clip", "test");
        // The button's visibility and count change through posts to the main looper, so the looper
        // is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("1", button.getText().toString());

        button.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MyThingsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("navigation://mything/DOWNLOAD", open.getDataString());
        DownloadTaskManager.delete(task.id, true);
        silent.close();
    }

    /** A download paused and resumed while its old run still waits stays counted when that run ends. */
    @Test
    public void aDownloadResumedWhileItsOldRunHangsStaysCounted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Config.genericConfigPrefs().edit().putBoolean("yt-content-region", true).commit();
        YoutubeVideoWebViewActivity home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ServerSocket server = new ServerSocket(0);
        TaskInfo task = DownloadTaskManager.add("http://127.0.0.1:" + server.getLocalPort() + "/clip.mp4",
                Config.getRootDir(), "clip.mp4", "clip", "video/mp4", "clip", "test");
        // accept blocks until the first run connects, so the pause and resume below happen while
        // that run is still in its request.
        Socket first = server.accept();
        DownloadTaskManager.pause(task.id);
        DownloadTaskManager.resume(task.id);
        // The old run ends only now, while the resumed one still waits for the server.
        first.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
        // Polls the stored status for up to 100 rounds of 20 ms until the 404 has made it ERROR.
        // The extra 200 ms lets any handling that follows settle before the main looper runs and
        // the button is read.
        for (int i = 0; i < 100 && TaskStore.getTaskInfo(task.id).status != TaskInfo.TaskStatus.ERROR; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) home.findViewById(R.id.global_download_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The status says ERROR, yet the count stays at 1 because the resumed run is still
        // outstanding.
        assertEquals("1", button.getText().toString());
        DownloadTaskManager.delete(task.id, true);
        server.close();
    }
}
