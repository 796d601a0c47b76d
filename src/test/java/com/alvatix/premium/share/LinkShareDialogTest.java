/*
 * Checks the link-share dialog: which share targets it lists, what each one does with the link,
 * when it adds a partner install guide, and that a shortened link from the API replaces the long
 * one. Before each test a fake messenger activity is registered with the package manager. The API
 * URL is also pointed at a closed port, so the long link is sent unless a test starts its own
 * server. Outcomes are read from Robolectric's started-activity queue, the clipboard and the
 * dialog's views.
 */
package com.alvatix.premium.share;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.alvatix.premium.activity.NotificationSettingActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.share.view.LinkShareDialogLayoutImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import app.download.ShareItem;
import app.download.ShareTargets;

@RunWith(RobolectricTestRunner.class)
public class LinkShareDialogTest {
    /**
     * The link shared in every test; its host is also what the partner guide's regex matches.
     */
    private static final String URL = "https://video.example/watch?v=42";

    /**
     * Registers an activity that accepts ACTION_SEND for text/plain in the default category, which
     * makes it a text share target; the label and icon give the list something to show.
     */
    @Before
    public void installMessenger() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ActivityInfo activity = pm.addActivityIfNotPresent(picker);
        activity.nonLocalizedLabel = "WhatsApp";
        activity.labelRes = android.R.string.ok;
        activity.icon = android.R.drawable.ic_menu_share;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType throws a checked exception, which is rethrown as an assertion error so a bad
        // MIME type fails setup at once.
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(picker, filter);
        // Nothing listens here: the short link cannot be had, so the long link is shared.
        Config.setCustomApiUrl("http://127.0.0.1:9/");
    }

    @Test
    public void tappingAnAppSendsTheLinkToItAndCopyLinkFillsTheClipboard() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        LinkShareDialogLayoutImpl layout = new LinkShareDialogLayoutImpl(URL, "A video", "test");
        new AlvatixDialog.Builder(host).setDelegate(layout).build().show();

        // Installed targets are expected first, with the two built-in entries, copy link and
        // system share, in the last two places.
        List<ShareItem> items = ShareTargets.getTextShareItems(host);
        assertEquals("com.whatsapp", items.get(0).packageName);
        assertEquals("copy link", items.get(items.size() - 2).packageName);
        assertEquals("system share", items.get(items.size() - 1).packageName);

        // The send comes after the short-link attempt, so the started activity is polled for
        // rather than read at once.
        layout.onLinkItemClick(items.get(0));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        // The text only has to contain the long link, since other text may surround it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(URL));

        // A second dialog with its own layout is used for copy link.
        LinkShareDialogLayoutImpl second = new LinkShareDialogLayoutImpl(URL, "A video", "test");
        new AlvatixDialog.Builder(host).setDelegate(second).build().show();
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The click is repeated inside the poll until the clipboard holds a clip, so a click that
        // has not yet taken effect is simply tried again.
        waitFor(() -> { second.onLinkItemClick(items.get(items.size() - 2)); return clipboard.hasPrimaryClip(); });
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemShareStartsTheChooser() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        LinkShareDialogLayoutImpl layout = new LinkShareDialogLayoutImpl(URL, "A video", "test");
        new AlvatixDialog.Builder(host).setDelegate(layout).build().show();
        List<ShareItem> items = ShareTargets.getTextShareItems(host);
        // The last item is system share. Its chooser intent wraps the send intent under
        // EXTRA_INTENT, and that inner intent carries the link.
        layout.onLinkItemClick(items.get(items.size() - 1));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
    }

    @Test
    public void thePartnerGuideShowsOnlyWhenItsRuleMatches() {
        // The guide rule is JSON in the content config. After Java and JSON unescaping, its regex
        // is video\.example, which matches the host of URL.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref.content_config", 0).edit().putString("key.app_guide_tnb_share", "{\"appName\":\"Partner\",\"textTitle\":\"Get Partner\","
                + "\"btnInstall\":\"Install\",\"packageName\":\"com.partner.app\",\"enable\":true,\"regex\":\"video\\\\.example\"}").commit();
        Activity host = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();

        LinkShareDialogLayoutImpl matching = new LinkShareDialogLayoutImpl(URL, "A video", "test");
        AlvatixDialog dialog = new AlvatixDialog.Builder(host).setDelegate(matching).build();
        dialog.show();
        // The guide goes into the R.id.vp container; one child means it was inflated, and its
        // R.id.a83 view shows the textTitle.
        FrameLayout guide = (FrameLayout) dialog.findViewById(com.mobiu.downloader.R.id.vp);
        assertEquals(1, guide.getChildCount());
        assertEquals("Get Partner", ((android.widget.TextView) guide.findViewById(com.mobiu.downloader.R.id.a83)).getText().toString());

        // A link that does not match the regex leaves the container empty.
        LinkShareDialogLayoutImpl other = new LinkShareDialogLayoutImpl("https://elsewhere.example/page", "A page", "test");
        AlvatixDialog second = new AlvatixDialog.Builder(host).setDelegate(other).build();
        second.show();
        assertEquals(0, ((FrameLayout) second.findViewById(com.mobiu.downloader.R.id.vp)).getChildCount());
    }

    @Test
    public void theServersShortLinkIsTheLinkShared() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The JDK HTTP server binds an ephemeral port (0) on loopback, giving this test its own
        // short-link endpoint.
        com.sun.net.httpserver.HttpServer server =
                com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        final StringBuilder asked = new StringBuilder();
        // Records the request body for the final check and answers with a JSON shortenUrl.
        server.createContext("/v1/share/generate", exchange -> {
            asked.append(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            byte[] body = "{\"shortenUrl\":\"http://s.example/a1\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Replaces the closed-port API URL set in installMessenger with this server's address.
            Config.setCustomApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            Activity host = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
            LinkShareDialogLayoutImpl layout = new LinkShareDialogLayoutImpl(URL, "A video", "test");
            new AlvatixDialog.Builder(host).setDelegate(layout).build().show();
            layout.onLinkItemClick(ShareTargets.getTextShareItems(host).get(0));
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent sent = shadowOf(app).getNextStartedActivity();
            // The shared text carries the short link, and the server saw the long link in its
            // request.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://s.example/a1"));
            assertTrue(asked.toString().contains("video.example/watch"));
        } finally {
            // Stops with no delay, inside finally so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /**
     * Copies the stream into a byte array in reads of up to 4096 bytes, stopping when read reports
     * the end with -1.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
