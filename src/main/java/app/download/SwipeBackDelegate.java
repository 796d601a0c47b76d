package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Swipe-back for an activity that is not a SwipeBackActivity: when its host can swipe back, the
 * content sits in a SwipeBackLayout that finishes the activity when swiped away, and back slides
 * it out. A host that cannot keeps its plain window; its home button still goes back.
 */
public class SwipeBackDelegate {

    /** Hears how a swipe-back ended, with the result to hand back. */
    public interface Callback {
        void onSwipeBackResult(boolean isSwipeBack, Intent resultIntent);
    }

    private final SwipeBackHost host;
    private boolean swipeBack;
    private SwipeBackLayout layout;

    public SwipeBackDelegate(SwipeBackHost host) {
        this.host = host;
    }

    /** The delegate offers no system services of its own. */
    public Object getSystemService(String name) {
        return null;
    }

    public void attachBaseContext(Context base, boolean canSwipeBack) {
        swipeBack = canSwipeBack;
    }

    public void onConfigurationChanged(Configuration newConfig, boolean canSwipeBack) {
        swipeBack = canSwipeBack;
    }

    public void onCreate(Bundle savedInstanceState) {
        swipeBack = host.canSwipeBack();
    }

    /** The content is set by now, so it can be moved into the swipe layout. */
    public void onStart() {
        if (swipeBack && layout == null) {
            layout = new SwipeBackLayout(host.asActivity());
            layout.setSwipeToFinish(true);
            layout.attachToActivity(host.asActivity());
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onDestroy() {
        layout = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            host.asActivity().onBackPressed();
            return true;
        }
        return false;
    }

    /** True when back was taken by sliding the content out. */
    public boolean onBackPressed() {
        if (layout == null) {
            return false;
        }
        layout.scrollToFinishActivity();
        return true;
    }

    public void onSwipeBackResult(boolean isSwipeBack, Intent resultIntent) {
        Activity activity = host.asActivity();
        if (resultIntent != null) {
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
        if (isSwipeBack) {
            activity.finish();
        }
    }
}
