/*
 * Robolectric test that shows the exit dialog fragment in a bare activity and clicks the view with
 * id ur. It then checks that the fragment is removed while the activity keeps running.
 */
package com.alvatix.premium.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void stayClosesTheDialogAndKeepsTheScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExitDialog dialog = new ExitDialog();
        dialog.show(activity.getSupportFragmentManager(), "exit");
        // show() only commits a fragment transaction, so running the pending transactions here
        // creates the dialog and getDialog() is non-null for the check.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());

        dialog.getDialog().findViewById(R.id.ur).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isAdded());
        assertFalse(activity.isFinishing());
    }
}
