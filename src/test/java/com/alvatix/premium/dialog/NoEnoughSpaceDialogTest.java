/*
 * Robolectric tests that fake the data partition's free blocks with ShadowStatFs and call
 * NoEnoughSpaceDialog.showIfNeeded. With little space it returns true and adds a dialog under the
 * given tag; the dialog's title shows the free megabytes and its v9 view starts
 * CleanSettingActivity. With plenty of space it returns false.
 */
package com.alvatix.premium.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvatix.premium.activity.CleanSettingActivity;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The low-storage prompt shows the real free space and leads to the clean-up screen. */
@RunWith(RobolectricTestRunner.class)
public class NoEnoughSpaceDialogTest {

    @Test
    public void lowStorageShowsTheFreeSpaceAndOffersACleanUp() {
        // 10 blocks of 4 KB free: 0.04 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(NoEnoughSpaceDialog.showIfNeeded(activity, "from_download"));
        // The dialog is added by a fragment transaction, so the main looper must run before the
        // dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("from_download");
        TextView title = (TextView) dialog.getDialog().findViewById(R.id.title);
        // The expected text is 40960 / 1048576 = 0.0390625 MB, which US-locale two-decimal
        // formatting turns into "0.04MB".
        assertTrue(title.getText().toString().contains(String.format(java.util.Locale.US, "%.2fMB", 40960 / (float) (1024 * 1024))));
        dialog.getDialog().findViewById(R.id.v9).performClick();
        assertEquals(CleanSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enoughStorageShowsNothing() {
        // 90,000 free blocks of 4 KB come to 368,640,000 bytes, about 351.6 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 90_000, 90_000);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(NoEnoughSpaceDialog.showIfNeeded(activity, "from_download"));
    }
}
