/*
 * Checks the status page opened at /list/whatsapp/status through ServerRule.open. Files in
 * Config's default download folder are listed, one of them is saved into the video download
 * folder, and an empty folder shows a WhatsAppEmptyLayout. put writes 512-byte files into that
 * folder. Each test polls with waitFor, because the list and views fill in after open returns
 * rather than during it.
 */
package com.alvatix.premium.whatsapp;

import static com.alvatix.server.ServerRule.open;
import static com.alvatix.server.ServerRule.page;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The status page lists the folder's images and videos, saves one, or shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusFragmentTest {

    /**
     * Creates the folder if needed and writes 512 zero bytes under name. The mkdirs result is
     * ignored, since it is false when the folder exists.
     */
    private static File put(String name) throws Exception {
        File dir = new File(Config.getDefaultDownloadDir());
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[512]);
        out.close();
        return file;
    }

    @Test
    public void listsTheStatusesAndSavesOneToDownloads() throws Exception {
        final File image = put("sunny_day.jpg");
        // A .txt file is added so the one-item check below shows that non-media files are left
        // out.
        put("notes.txt");
        CommonMixedListActivity activity = open("/list/whatsapp/status");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mixed_list_recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on both counts: one adapter item means notes.txt was left out, and one
                // laid-out child is needed for the card lookup.
                return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
            }
        });
        // The single item must use view type 1201.
        assertEquals(1201, list.getAdapter().getItemViewType(0));
        final ViewGroup card = (ViewGroup) list.getChildAt(0);
        // The title is the file name without its extension and with underscores as spaces:
        // sunny_day.jpg shows as "sunny day".
        assertEquals("sunny day", ((TextView) card.findViewById(android.R.id.text1)).getText().toString());

        card.performClick();
        // The saved copy keeps the original name but goes to the video download folder, not the
        // folder it was listed from.
        final File saved = new File(Config.getVideoDownloadDir(), image.getName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The state view is looked up again on each poll, from the current child 0.
                TextView state = (TextView) list.getChildAt(0).findViewById(android.R.id.button1);
                return saved.exists() && "Saved".equals(state.getText().toString());
            }
        });
        // Equal lengths, 512 bytes each, mean the whole file was copied.
        assertEquals(image.length(), saved.length());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() throws Exception {
        CommonMixedListActivity activity = open("/list/whatsapp/status");
        // The search starts at the recycler's parent, since the empty view may be added beside the
        // list rather than inside it.
        final ViewGroup root = (ViewGroup) activity.findViewById(R.id.mixed_list_recycler).getParent();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Walks up through each ancestor ViewGroup and checks each one's direct children,
                // so the empty view is found at any level above the list.
                for (ViewGroup group = root; group != null; group = group.getParent() instanceof ViewGroup
                        ? (ViewGroup) group.getParent() : null) {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i) instanceof WhatsAppEmptyLayout) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void theEmptyViewShowsAgainWhenThePageViewIsMadeAnew() throws Exception {
        CommonMixedListActivity activity = open("/list/whatsapp/status");
        // page returns the fragment hosting the status list; its view is replaced below.
        final Fragment page = page(activity);
        Callable<Boolean> emptyShown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup root = (ViewGroup) page.getView();
                // The null check covers the time while the fragment is detached and has no view.
                for (int i = 0; root != null && i < root.getChildCount(); i++) {
                    if (root.getChildAt(i) instanceof WhatsAppEmptyLayout) {
                        return true;
                    }
                }
                return false;
            }
        };
        waitFor(emptyShown);
        // Detach drops the fragment's view and attach builds a new one. commitNow runs each at
        // once, so the second wait checks that the new view gets its own empty view.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor(emptyShown);
    }
}
