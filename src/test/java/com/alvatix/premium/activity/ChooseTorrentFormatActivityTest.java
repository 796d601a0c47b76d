package com.alvatix.premium.activity;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AlvatixDialog;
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

import java.util.List;

/** A magnet link from another app opens the torrent screen; without the plugin it is offered. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTorrentFormatActivityTest {
    private static final String MAGNET = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=Big%20Film&xl=7340032";

    @Test
    public void aMagnetLinkOpensTheTorrentScreenOnceThePluginIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(MAGNET));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(ChooseTorrentFormatActivity.class.getName(), handlers.get(0).activityInfo.name);

        // Without the plugin the screen says so and closes.
        Activity torrent = Robolectric.buildActivity(ChooseTorrentFormatActivity.class, view).setup().get();
        assertTrue(torrent.isFinishing());
        assertEquals(app.getString(R.string.downloading_codec_plugin), ShadowToast.getTextOfLatestToast());

        // From the app, the plugin dialog downloads the plugin from the app's server.
        AppServer server = new AppServer(0);
        try {
            Config.setCustomApiUrl(server.url());
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            NavigationManager.openTorrentFormat(host, "Big Film", MAGNET, null, null, false);
            final AlvatixDialog dialog = (AlvatixDialog) ShadowDialog.getLatestDialog();
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    TextView content = (TextView) dialog.findViewById(R.id.content);
                    return content != null && content.getText().length() > 0;
                }
            });
            dialog.findViewById(R.id.tj).performClick();
            final AppCompatActivity from = host;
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
            assertEquals(com.wandoujia.base.utils.TextUtil.formatSizeInfo(7340032), ((TextView) files.findViewById(R.id.p3)).getText().toString());

            // The torrent's files are listed, each chosen; a tap unchooses one.
            final RecyclerView list = (RecyclerView) files.findViewById(R.id.v0);
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    list.measure(1000, 1000);
                    list.layout(0, 0, 1000, 1000);
                    return list.getChildCount() > 0;
                }
            });
            android.view.View row = list.getChildAt(0);
            assertEquals("Big Film", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertTrue(((CheckBox) row.findViewById(R.id.a8w)).isChecked());
            row.performClick();
            assertTrue(!((CheckBox) row.findViewById(R.id.a8w)).isChecked());
        } finally {
            server.stop();
        }
    }
}
