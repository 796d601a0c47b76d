/*
 * Robolectric test of the home start-up pop. A seeded server response names a pop whose image a
 * local MediaServer serves, and the home activity is started three times. The first start only
 * fetches the pop into the online config, and the second shows it as the fragment tagged home_pop.
 * The third shows nothing because total_pop_count is 1.
 */
package com.alvatix.premium.dialog.coordinator.element;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start-up pop that the server names shows at the home's next start, as often as it allows. */
@RunWith(RobolectricTestRunner.class)
public class HomePopElementTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void theServersPopShowsOnceAtTheNextStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaServer images = new MediaServer().put("/pop.png", "image/png", MediaServer.bytes(64));
        try {
            // The image URL carries the local server's system-chosen port, so the seed is built
            // only after MediaServer has started.
            server.seed("{\"/v1/home/pop\": {\"id\": \"p1\", \"image\": \"" + images.url("/pop.png")
                    + "\", \"start_time\": 0, \"end_time\": 9999999999, \"total_pop_count\": 1}}");

            // the first start fetches the pop for the next one
            ActivityController<YoutubeVideoWebViewActivity> home = start();
            // Waits up to 300 × 10 ms, about 3 s, for the fetched pop to reach the online config;
            // no pop may show on this same start.
            for (int i = 0; i < 300 && Config.getOnlineConfig("home_pop").isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertNull(popOf(home));
            home.pause().stop().destroy();

            home = start();
            // The pop appears later than setup, so each of up to 300 rounds runs the looper and
            // then sleeps.
            for (int i = 0; i < 300 && popOf(home) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(popOf(home));
            home.pause().stop().destroy();

            home = start();
            // Runs a fixed 50 rounds because the check is for absence, giving any pop the chance
            // to appear first.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(popOf(home));
        } finally {
            // Stops the image server even when an assert fails, releasing its port.
            images.stop();
        }
    }

    private static ActivityController<YoutubeVideoWebViewActivity> start() {
        return Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    private static Fragment popOf(ActivityController<YoutubeVideoWebViewActivity> home) {
        return home.get().getSupportFragmentManager().findFragmentByTag("home_pop");
    }
}
