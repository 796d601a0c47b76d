/*
 * Checks three things: a VIEW intent for a tab link resolves to the multi-tab activity, the
 * activity builds one pager tab per tab query parameter with a title taken from a nested title
 * parameter, and the copy entry in the actions menu puts the unchanged link on the clipboard.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.ViewGroup;

import com.alvatix.mixed_list.fragment.MultiTabFragment;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A tabbed list page from a tab/ link: one tab per list, and its actions menu copies the link. */
@RunWith(RobolectricTestRunner.class)
public class CommonMultiTabActivityTest {
    /**
     * Two URL-encoded tab parameters decode to /list/self/history and
     * /list/self/loved/videos?title=Loved. The nested title gives tab 1 the title "Loved".
     */
    private static final String LINK = "http://www.portal.example/tab/specials?tab=%2Flist%2Fself%2Fhistory"
            + "&tab=%2Flist%2Fself%2Floved%2Fvideos%3Ftitle%3DLoved";
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void showsOneTabPerListAndCopiesThePageLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        // setPackage limits resolution to this app, so the match must come from this app's
        // manifest intent filter.
        Intent resolved = new Intent(link).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(CommonMultiTabActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(resolved, 0).activityInfo.name);

        CommonMultiTabActivity activity = Robolectric.buildActivity(CommonMultiTabActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MultiTabFragment fragment = (MultiTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.k9);
        assertNotNull(fragment);
        // The pager is taken as child 1 of the fragment's root view, so this depends on the
        // fragment's layout order.
        ViewPager pager = (ViewPager) ((ViewGroup) fragment.getView()).getChildAt(1);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Loved", pager.getAdapter().getPageTitle(1).toString());

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.ab_));
        // Selection goes through a RoboMenuItem with the same id; a true result means the activity
        // handled it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.ab_)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 1 of the dialog's list, with id 1, which is expected to be the copy-link
        // entry.
        dialog.getListView().performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the link exactly as given, still percent-encoded.
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
