/*
 * Hosts MeFragment in a plain AppCompatActivity and checks that its guide tooltips appear one at a
 * time and in order: night mode first, then sign-in after the next resume. With the guide state
 * cleared and a user signed in, VIP appears in place of sign-in. Tooltips show after a delay, so
 * shownTooltips polls the content frame before each assertion.
 */
package com.alvatix.premium.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.alvatix.premium.utils.tooltip.SnapTooltip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.sephiroth.android.library.tooltip.Tooltip;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** Waits for the delayed tooltip and returns the ids of the tooltips on screen. */
    private static List<Integer> shownTooltips(AppCompatActivity activity) throws Exception {
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        List<Integer> ids = new ArrayList<>();
        // Up to 100 rounds of 10 ms, idling the main looper each time. The loop stops at the first
        // round that finds a tooltip, so the list is empty if none appears within about 1 s. Only
        // direct children of the content frame are scanned.
        for (int i = 0; i < 100 && ids.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < frame.getChildCount(); c++) {
                if (frame.getChildAt(c) instanceof Tooltip.TooltipViewImpl) {
                    ids.add(((Tooltip.TooltipViewImpl) frame.getChildAt(c)).getTooltipId());
                }
            }
        }
        return ids;
    }

    @Test
    public void oneGuideAtATimeNightModeThenSignInThenVipAndASignedInUserSkipsSignIn() throws Exception {
        ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        MeFragment me = new MeFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, me).commitNow();

        assertEquals(Collections.singletonList(SnapTooltip.NIGHT_MODE.id), shownTooltips(activity));

        // A pause and resume is what moves the fragment on to its next guide.
        controller.pause().resume();
        assertEquals(Collections.singletonList(SnapTooltip.SIGN_IN.id), shownTooltips(activity));

        // A fresh guide state, with a signed-in user: sign-in is skipped for VIP.
        app.download.GuidePrefs.getPrefs().edit().clear().commit();
        com.alvatix.premium.configs.Config.setNightModeEnabled(true);
        // Calls getUserInfo on the fragment's own accountManager so that, as the comment above
        // says, a signed-in user is in place when the next resume picks a guide.
        me.accountManager.getUserInfo();
        controller.pause().resume();
        assertEquals(Collections.singletonList(SnapTooltip.VIP.id), shownTooltips(activity));
    }
}
