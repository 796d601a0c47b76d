/*
 * Robolectric test that writes a small ID3-tagged MP3 into the audio content folder and opens its
 * info dialog through DownloadAction. It edits the title and the a5e field, then polls
 * MusicMetaUtil until the file carries the new tags. The idle helper alternates looper time with
 * real sleeps, so that work on other threads and callbacks posted to the main looper can both
 * progress.
 */
package com.alvatix.premium.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.EditText;

import com.alvatix.premium.configs.Config;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.download.DownloadAction;
import app.download.MusicMetaUtil;

@RunWith(RobolectricTestRunner.class)
public class ViewMusicInfoDialogFragmentTest {
    @Rule public final ServerRule server = ServerRule.start();

    /** An MP3 with an ID3v2.3 tag holding only the title, then four bytes of "audio". */
    private static File mp3WithTitle(String title) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] text = title.getBytes("ISO-8859-1");
        frame.write("TIT2".getBytes("ISO-8859-1"));
        // Frame header: a four-byte size counting the encoding byte plus the text, two flag bytes,
        // then encoding byte 0 (ISO-8859-1). "Old title" gives size 10.
        frame.write(new byte[] {0, 0, 0, (byte) (text.length + 1), 0, 0, 0});
        frame.write(text);
        File file = new File(Config.getContentDir(Config.ContentDir.AUDIO), "tagged.mp3");
        FileOutputStream out = new FileOutputStream(file);
        // Tag header "ID3", version 3.0, no flags, and a synchsafe size held only in its last
        // byte, so the frame must stay under 128 bytes; for "Old title" it is 4+4+2+1+9 = 20.
        out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) frame.size()});
        frame.writeTo(out);
        // Four bytes after the tag; the final assertion checks they are still the file's last
        // bytes after the tags are rewritten.
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        return file;
    }

    private static void idle() throws InterruptedException {
        // 20 rounds of 20 ms looper time each, about 400 ms in all, with a 10 ms real sleep per
        // round.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void readsEditsAndWritesBackTheTags() throws Exception {
        File file = mp3WithTitle("Old title");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new DownloadAction(activity, file.getPath(), "test").execute();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Old title", ((EditText) dialog.findViewById(R.id.title)).getText().toString());

        dialog.findViewById(R.id.a5j).performClick();
        idle();
        ((EditText) dialog.findViewById(R.id.title)).setText("New title");
        ((EditText) dialog.findViewById(R.id.a5e)).setText("Me");
        dialog.findViewById(R.id.a5i).performClick();
        // Saving does not finish at once, so the title is re-read up to 100 times, each after an
        // idle pass, before the asserts run.
        for (int i = 0; i < 100 && !"New title".equals(MusicMetaUtil.readMetadata(file.getPath())
                .getString(MediaMetadataCompat.METADATA_KEY_TITLE)); i++) {
            idle();
        }

        MediaMetadataCompat saved = MusicMetaUtil.readMetadata(file.getPath());
        assertEquals("New title", saved.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Me", saved.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertTrue(Arrays.equals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length)));
    }
}
