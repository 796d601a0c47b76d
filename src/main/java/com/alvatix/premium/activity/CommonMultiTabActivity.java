/*
 * Hosts a MultiTabFragment built from the intent extras and the page url. onNewIntent swaps in a
 * new fragment unless the page is finishing, and the options menu depends on the url.
 */
package com.alvatix.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.fragment.MultiTabFragment;

import app.download.ActionDialog;

public class CommonMultiTabActivity extends BaseMixedListActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ar);
    loadMultiTab(getIntent());
    onContentReady();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (isFinishing()) {
      return;
    }

    loadMultiTab(intent);
  }

  private void loadMultiTab(Intent intent) {
    MultiTabFragment fragment = new MultiTabFragment();
    // The intent's extras become the fragment's arguments as they are, with no merging.
    fragment.setArguments(intent.getExtras());
    fragment.setUrl(pageUrl);
    // The commit is not executed at once, so the fragment attaches after the current call returns.
    getSupportFragmentManager().beginTransaction().replace(R.id.k9, fragment).commit();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // A url containing "tab/specials" gets R.menu.g. Any other url, including a null one, gets
    // R.menu.e.
    int menuId = pageUrl != null && pageUrl.contains("tab/specials") ? R.menu.g : R.menu.e;
    getMenuInflater().inflate(menuId, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    } else if (id == R.id.ab8) {
      return super.onOptionsItemSelected(item);
    } else if (id == R.id.ab_) {
      // R.id.ab_ opens an ActionDialog for this activity and consumes the click.
      new ActionDialog(this).show();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
