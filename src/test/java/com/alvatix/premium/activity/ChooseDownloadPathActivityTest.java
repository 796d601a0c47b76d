/*
 * Tests the folder picker that chooses where one download goes. setUp creates Movies/Trips under
 * the app's external files folder and makes Movies the root. open starts the picker with a start
 * folder and a needed size, with changing the default turned off. clickRow clicks a row by its
 * text. The tests cover browsing and creating a folder (an empty name is rejected), refusing a
 * folder deleted after the picker opened, and staying open when space is short and the warning is
 * dismissed.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The folder picker browses, creates a folder, refuses one it can't write and returns the choice. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDownloadPathActivityTest {
    private File dir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        dir = new File(app.getExternalFilesDir(null), "Movies");
        // mkdirs creates Movies and Trips together; the assertion fails if Trips already exists.
        assertTrue(new File(dir, "Trips").mkdirs());
        Config.setRootDir(dir.getPath());
    }

    private Activity open(String initDir, long neededBytes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDownloadPathActivity.class)
                .putExtra("intent_init_dir", initDir)
                .putExtra("intent_needed_file_size", neededBytes)
                .putExtra("intent_change_default_dir", false);
        return Robolectric.buildActivity(ChooseDownloadPathActivity.class, intent).setup().get();
    }

    /**
     * Each row's view is built through the adapter instead of reading the list's children, so rows
     * that were never laid out are still matched. performItemClick passes the position as the id
     * as well. An AssertionError is thrown when no row's text matches the name.
     */
    private static void clickRow(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.wx);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.wv);
            if (text.getText().toString().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void browsesCreatesAFolderAndReturnsTheChosenOne() {
        // The stats are keyed by path, so they can be registered before the Sea folder is created.
        ShadowStatFs.registerStats(new File(dir, "Trips/Sea"), 1000, 500, 500);
        Activity activity = open(dir.getPath(), 0);
        clickRow(activity, "Trips");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.aj));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.file_name_empty), ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.aj));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_folder_name)).setText("Sea");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the new folder show in the list before clickRow searches for Sea.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir, "Trips/Sea").isDirectory());
        clickRow(activity, "Sea");
        activity.findViewById(R.id.path_confirm_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(dir, "Trips/Sea").getPath(), shadowOf(activity).getResultIntent().getStringExtra("intent_data_path"));
        // Chosen for this download only: the default folder stays.
        assertEquals(dir.getPath(), Config.getRootDir());
    }

    @Test
    public void aFolderThatCannotBeWrittenIsRefused() {
        File gone = new File(dir, "Trips");
        Activity activity = open(gone.getPath(), 0);
        // The folder is deleted after the picker has opened on it, so the refusal must come from
        // the check made at confirm time.
        assertTrue(gone.delete());
        activity.findViewById(R.id.path_confirm_button).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tooLittleSpaceKeepsThePickerOpen() {
        // The root gets a single free block while 50L*1024*1024 = 52,428,800 bytes are asked for,
        // so confirming runs into the space check.
        ShadowStatFs.registerStats(dir, 100, 1, 1);
        Activity activity = open(dir.getPath(), 50L * 1024 * 1024);
        activity.findViewById(R.id.path_confirm_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the negative button on the warning dialog must leave the picker open, not
        // finish it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
