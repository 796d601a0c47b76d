/*
 * Checks the clipboard monitor service. The service starts with the app, and a copied text that
 * contains a video URL starts the format chooser with just that URL as its data. Nothing is
 * started while the app is in the background, or for a copied magnet link when the torrent plugin
 * is missing. copy puts plain text on the system clipboard.
 */
package com.alvatix.premium.ClipMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alvatix.premium.activity.ChooseFormatActivity;
import com.alvatix.premium.app.PhoenixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With its setting on, the clipboard monitor offers the download of a copied video link. */
@RunWith(RobolectricTestRunner.class)
public class ClipMonitorServiceTest {

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void aCopiedVideoLinkOpensTheFormatChooser() {
        Application app = RuntimeEnvironment.getApplication();
        // The setting is on by default, so the app's start started the monitor.
        assertEquals(ClipMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the start intent is recorded above, so the service is created and started here to
        // run its code within this test.
        Robolectric.buildService(ClipMonitorService.class).create().startCommand(0, 1);
        // The foreground flag is set before copying because the second test shows that a
        // background copy offers nothing.
        PhoenixApplication.setInForeground(true);
        copy("watch this: http://127.0.0.1:8/video/42.mp4 now");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseFormatActivity.class.getName(), started.getComponent().getClassName());
        // The words around the link are dropped and only the URL is passed on as the intent data.
        assertEquals("http://127.0.0.1:8/video/42.mp4", started.getDataString());
    }

    @Test
    public void nothingIsOfferedWhileTheAppIsInTheBackgroundOrForAMagnetWithoutThePlugin() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ClipMonitorService.class).create();
        PhoenixApplication.setInForeground(false);
        copy("http://127.0.0.1:8/video/1.mp4");
        // getNextStartedActivity removes intents from the queue, so null means nothing was started
        // since the last call.
        assertNull(shadowOf(app).getNextStartedActivity());
        PhoenixApplication.setInForeground(true);
        copy("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=film");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
