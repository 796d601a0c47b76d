/*
 * Shows the credits as a list of strings from a resource array and offers a share action. It also
 * has two long-press shortcuts: one on the title opens DragonActivity, and the other rewinds the
 * push timers and triggers an immediate push fetch.
 */
package com.alvatix.premium.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mobiu.downloader.R;

import app.download.ApiClient;
import app.download.PushConfig;
import app.download.PushHistory;
import app.download.ShareHelper;
import rx.functions.Action0;

public class CreditsActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);

        ListView listView = (ListView) findViewById(R.id.jg);
        listView.setDividerHeight(0);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.gg, getResources().getStringArray(R.array.b)));

        setupPushLongClick();
        setupTitleLongClick();
    }

    private void setupTitleLongClick() {
        findViewById(com.wandoujia.rpc.R.id.title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DragonActivity.launch(v.getContext());
                // Returning false leaves the long press unconsumed, so the view can still treat it
                // as a normal click on release.
                return false;
            }
        });
    }

    private void setupPushLongClick() {
        findViewById(R.id.kb).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // pretend the last push was a day ago so the next one is fetched right away
                long now = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
                // The same timestamp, now minus 86,400,000 ms, is written to both the fetch timer
                // and the show timer. Once the "push" fetch completes, its callback shows any push
                // that is now due.
                PushConfig.Store.setLastFetchTime(now);
                PushHistory.setLastShowTime(now);
                ApiClient.getInstance().fetch("push", PushConfig.buildRequest(), new Action0() {
                    @Override
                    public void call() {
                        PushConfig.showDuePush(getApplicationContext());
                    }
                });
                Toast.makeText(CreditsActivity.this, "fetch and display push at once", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item id b4 is what onOptionsItemSelected matches in order to share with the
        // "credits" argument.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.b4, 0, com.wandoujia.rpc.R.string.share)
                .setIcon(com.wandoujia.rpc.R.drawable.ic_nav_share_normal), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.b4: {
                ShareHelper.share(this, "credits", false);
                break;
            }
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
