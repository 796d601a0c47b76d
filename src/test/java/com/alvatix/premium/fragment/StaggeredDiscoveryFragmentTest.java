/*
 * Two tests run StaggeredDiscoveryFragment on the feed URL with style=staggered. The first serves
 * twelve cards, the last two with the same video URL. It checks the staggered grid, that paging
 * runs until no page is left, and that the repeated video is dropped, leaving 11. The second
 * enables feed preload and serves a 100,000-byte video from a local MediaServer, then waits until
 * the cache holds all of it. It then plays the card in the floating window and, after stopping the
 * media server, reads every byte through the MediaDataSource given to the player. The
 * SourceKeepingMediaPlayer shadow keeps that source for the test.
 */
package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.open;
import static com.alvatix.server.ServerRule.page;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.premium.playback.window.WindowPlaybackService;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import app.download.CacheConfig;
import app.download.CacheKeys;
import app.download.ListModel;
import app.download.PlaybackHelper;

@RunWith(RobolectricTestRunner.class)
public class StaggeredDiscoveryFragmentTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    /**
     * The video URL is encoded with Uri.encode into the url parameter of a portal watch link, and
     * the title is also used as the card id.
     */
    private void addVideo(String title, String videoUrl) {
        server.addCard("/list/feedStream", AppServer.card(15, title, title,
                "http://www.portal.example/watch?url=" + Uri.encode(videoUrl)));
    }

    @Test
    public void showsTheFeedInTwoColumnsAndDropsARepeatedVideoOfALaterPage() throws Exception {
        for (int i = 0; i < 10; i++) {
            addVideo("Video " + i, "http://v.example/" + i);
        }
        addVideo("Video 10", "http://v.example/10");
        addVideo("Video 10 again", "http://v.example/10");
        StaggeredDiscoveryFragment page = (StaggeredDiscoveryFragment) page(open("/list/feedStream?style=staggered"));
        RecyclerView list = page.getRecyclerView();
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // The first page doesn't fill the two columns, so the next one is asked for at once.
        ListModel cards = page.getListModel();
        waitFor(() -> cards.getCards() != null && !cards.hasMore());
        assertFalse(cards.hasMore());
        assertEquals(11, cards.getCards().size());
        list.measure(0, 0);
        // A 480 by 4000 layout is tall enough to create the holder for position 0.
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Video 0", ((TextView) first.itemView.findViewById(android.R.id.text1)).getText().toString());
    }

    /** Keeps the source that the player is given, so the test reads what the player would. */
    @Implements(MediaPlayer.class)
    public static class SourceKeepingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static so the test can read it after the player has been created inside the service;
         * each setDataSource call overwrites it, so the last source wins.
         */
        static MediaDataSource source;

        @Implementation
        @Override
        protected void setDataSource(MediaDataSource dataSource) throws IOException {
            source = dataSource;
            super.setDataSource(dataSource);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SourceKeepingMediaPlayer.class)
    public void theVideoOfAShownCardIsPreloadedAndPlaysThroughThePreloadCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MediaServer.bytes(100_000) is the content compared against the bytes read back at the
        // end.
        MediaServer media = new MediaServer().put("/sea.mp4", "video/mp4", MediaServer.bytes(100_000));
        try {
            Config.setContentBoolean("key.enable_feed_preload", true);
            addVideo("Sea", media.url("/sea.mp4"));
            StaggeredDiscoveryFragment page = (StaggeredDiscoveryFragment) page(open("/list/feedStream?style=staggered"));
            // The second element of the pair from CacheKeys.create is the cache key; the wait
            // below needs bytes 0 to 100,000 cached under it.
            String key = CacheKeys.create(null, media.url("/sea.mp4")).second;
            waitFor(() -> CacheConfig.getCache().isCached(key, 0, 100_000));

            // Played in the floating window, the video is read through the preload cache.
            ShadowSettings.setCanDrawOverlays(true);
            // Registers a 1000 ms media info for the data source that any MediaDataSource maps to.
            // Without it the shadow player would not accept a MediaDataSource-backed source, and
            // the assertion below checks that the player got such a source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((MediaDataSource) null), new ShadowMediaPlayer.MediaInfo(1000, 0));
            MediaPlayer[] player = new MediaPlayer[1];
            // Keeps the player created inside the service so its shadow can be inspected.
            ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
            assertTrue(new PlaybackHelper(app).play(page.getListModel().getCards().get(0)));
            Intent play = shadowOf(app).getNextStartedService();
            // Skips any other started services until the intent for WindowPlaybackService comes
            // up.
            while (!WindowPlaybackService.class.getName().equals(play.getComponent().getClassName())) {
                play = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(WindowPlaybackService.class, play).create().startCommand(0, 1);
            assertEquals(DataSource.toDataSource((MediaDataSource) null), shadowOf(player[0]).getDataSource());
            // Stops the media server before reading, so each byte must come from the preload
            // cache.
            media.stop();
            byte[] read = new byte[100_000];
            // readAt may return fewer bytes than asked, so the loop moves on by n each time and
            // requires every call to make progress.
            for (int at = 0, n; at < read.length; at += n) {
                n = SourceKeepingMediaPlayer.source.readAt(at, read, at, read.length - at);
                assertTrue(n > 0);
            }
            assertArrayEquals(MediaServer.bytes(100_000), read);
        } finally {
            // Also stops the server when an assertion fails; on success stop runs a second time.
            media.stop();
        }
    }
}
