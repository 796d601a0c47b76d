/*
 * Builds an ActionBarTextView with the search_bar_text layout and installs it as the custom view
 * of the activity's support action bar, hiding the title. Without a support action bar, the view
 * is still made but shown nowhere; getActionBarView returns it to the caller either way.
 */
package common;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.alvatix.premium.search.ActionBarTextView;
import com.mobiu.downloader.R;

/**
 * Puts a read-only search bar into the activity's action bar.
 */
public class SearchBarController {
    private final ActionBarTextView actionBarView;

    public SearchBarController(AppCompatActivity activity) {
        actionBarView = new ActionBarTextView(activity) {
            @Override
            protected int getLayoutId() {
                return R.layout.search_bar_text;
            }
        };
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionBarView);
        }
    }

    public ActionBarTextView getActionBarView() {
        return actionBarView;
    }
}
