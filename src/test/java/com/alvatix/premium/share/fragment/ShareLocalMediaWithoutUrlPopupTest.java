/*
 * Checks that the SHARE_FILE guide appears the first time the local-file share popup opens, and
 * not the second time, within one test. openShareAndWait opens the popup for a temp video. It then
 * sleeps and drains the main looper in turns, since the guide is posted with a delay.
 */
package com.alvatix.premium.share.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl.ShareType;
import com.alvatix.premium.utils.tooltip.SnapTooltip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareLocalMediaWithoutUrlPopupTest {

    private static void openShareAndWait(AppCompatActivity activity, File file) throws InterruptedException {
        // Only the path and video type matter to the assertions. The title "clip", 0 and the tag
        // "test" are fixed arguments.
        SharePopupFragment.showLocalMedia(activity, file.getPath(), null, "clip", ShareType.TYPE_VIDEO, 0, "test");
        shadowOf(Looper.getMainLooper()).idle();
        // The guide waits 2 s before it shows.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theShareFileGuideShowsOnTheFirstShareOnly() throws Exception {
        // A non-empty temp file, 2048 zero bytes, stands in for a downloaded clip.
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[2048]);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();

        openShareAndWait(activity, file);
        assertTrue(SnapTooltip.SHARE_FILE.isShowing());
        // The guide is hidden and the popup popped from the back stack, so the second open starts
        // from a fresh popup and only the once-only rule can keep the guide away.
        SnapTooltip.SHARE_FILE.hide();
        activity.getSupportFragmentManager().popBackStackImmediate();

        openShareAndWait(activity, file);
        assertFalse("shown once only", SnapTooltip.SHARE_FILE.isShowing());
    }
}
