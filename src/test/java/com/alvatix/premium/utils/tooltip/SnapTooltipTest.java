/*
 * Checks the SEARCH guide's show and hide rules. It shows on an anchor in a resumed activity and
 * is gone once the activity pauses. After resuming, a second show returns null instead of a guide.
 * The return value of show is how the test tells a shown guide from a refused one.
 */
package com.alvatix.premium.utils.tooltip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SnapTooltipTest {

    @Test
    public void aGuideShowsOnceAndHidesWhenItsScreenPauses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        // Idles so the content view is attached before the guide is anchored to the button.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(SnapTooltip.SEARCH.show(activity, anchor));
        assertTrue(SnapTooltip.SEARCH.isShowing());
        controller.pause();
        assertTrue(!SnapTooltip.SEARCH.isShowing());

        controller.resume();
        assertNull("shown once only", SnapTooltip.SEARCH.show(activity, anchor));
    }
}
