/*
 * getToolbarLayout puts the web_toolbar layout into the action bar only when it isn't already
 * there, so setUp wires its listeners once; the colour is reset on every call. The address field's
 * editor action passes the trimmed text through FileNames.resolveQuery. A resolved URL opens
 * through TabManager, and anything else goes to search.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.webview.tab.WebTabsActivity;
import com.mobiu.downloader.R;

/**
 * The browser toolbar (layout web_toolbar) in a screen's action bar: an address typed in it opens
 * in the current tab, other text goes to the search results, and its tabs button opens the tab
 * switcher. Its colour tells an incognito tab.
 */
public final class ToolbarLayoutFactory {
  private ToolbarLayoutFactory() {}

  public static View getToolbarLayout(final Activity activity, boolean incognito) {
    // Only an AppCompatActivity has a support action bar. Any other activity gets null, and so
    // does one whose action bar is missing.
    if (!(activity instanceof AppCompatActivity)) {
      return null;
    }
    ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
    if (bar == null) {
      return null;
    }
    View toolbar = bar.getCustomView();
    // Checking the id keeps a repeat call from inflating the layout again and adding duplicate
    // listeners; any other custom view is replaced.
    if (toolbar == null || toolbar.getId() != R.id.web_toolbar) {
      bar.setCustomView(R.layout.web_toolbar);
      bar.setDisplayShowCustomEnabled(true);
      bar.setDisplayShowTitleEnabled(false);
      toolbar = bar.getCustomView();
      setUp(activity, toolbar);
    }
    // This runs on every call, so moving between normal and incognito tabs recolours a toolbar
    // that already exists.
    toolbar.setBackgroundResource(incognito ? R.color.home_toolbar_incognito : R.color.home_toolbar);
    return toolbar;
  }

  private static void setUp(final Activity activity, View toolbar) {
    EditText address = (EditText) toolbar.findViewById(R.id.iz);
    address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Accepts the IME Go action, or any call that carries a key event such as Enter. Other IME
        // actions without an event return false and fall to the default handling.
        if (actionId != EditorInfo.IME_ACTION_GO && event == null) {
          return false;
        }
        String text = view.getText().toString().trim();
        String url = FileNames.resolveQuery(text);
        // Empty text returns false, so nothing opens and the keyboard stays up.
        if (text.isEmpty()) {
          return false;
        } else if (url == null) {
          NavigationManager.openCseSearch(activity, text, null, "address_bar");
        } else {
          TabManager.INSTANCE.openFromIntent(url, null);
        }
        // The keyboard is hidden only after a search or page load has been started.
        InputMethodManager input = (InputMethodManager)
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
      }
    });
    toolbar.findViewById(R.id.web_tabs_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WebTabsActivity.Companion.start(activity);
      }
    });
  }
}
