/*
 * Checks two kinds of launch bookkeeping: the counter that tells the first and second start of a
 * version apart, and the analytics line logged when a start reaches the feed. The second test runs
 * a start of the home screen and fakes the end of its page load. It then opens the feed list and
 * counts Analytics log lines that report the feed request.
 */
package com.alvatix.premium.log;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LaunchLoggerTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void theFirstAndSecondLaunchesOfAVersionAreToldApart() {
        // Each fresh LaunchLogger returns the next state, so the launch count is kept outside the
        // instance and carries over between constructions, and a third launch reads OTHER.
        assertEquals(LaunchLogger.LogType.FIRST, new LaunchLogger().getLogType());
        assertEquals(LaunchLogger.LogType.SECOND, new LaunchLogger().getLogType());
        assertEquals(LaunchLogger.LogType.OTHER, new LaunchLogger().getLogType());
    }

    /**
     * Counts Analytics-tagged log lines naming the feed_stream_request action; the test needs
     * exactly one, so a duplicated report fails it as surely as a missing one.
     */
    private static int reportsOfTheFeedRequest() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            count += item.msg.contains("action=feed_stream_request") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aStartThatShowsTheFeedReportsItsTimings() throws Exception {
        server.addCard("/list/feedStream", AppServer.card(15, "Video", "k1", null));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup so the home activity runs its start with the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YoutubeVideoWebViewActivity home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs everything the home screen posted to the main thread during setup before its
        // WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = ServerRule.findWebView(home.getWindow().getDecorView());
        // The Robolectric WebView never loads pages, so the page-finished callback is called by
        // hand with the last URL it was asked to load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());

        final RecyclerView feed = (RecyclerView) ServerRule.open("/list/feedStream").findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter().getItemCount() > 0;
            }
        });
        // The report count is checked only after the feed shows items, so the request has been
        // made by then.
        assertEquals(1, reportsOfTheFeedRequest());
    }
}
