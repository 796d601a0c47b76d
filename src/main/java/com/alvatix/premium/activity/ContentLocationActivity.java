/*
 * Lists the selectable regions, checks the one currently stored, and applies a new region when a
 * row is tapped or when the activity is started with a two-letter "locale" URI, then relaunches
 * the home screen. onCreate runs the URI check before building the list, and onNewIntent repeats
 * it for later intents. The list rows and regionCodes are built in the same loop, so a row
 * position is also an index into regionCodes. A live subscription is cancelled on destroy, and the
 * dismiss listener rebuilds the list only when one was actually cancelled.
 */
package com.alvatix.premium.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

import app.download.AnalyticsManager;
import app.download.RegionChangeHandler;
import app.download.RegionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

public class ContentLocationActivity extends BaseSwipeBackActivity {

    private ListView listView;
    /**
     * Region codes in row order; replaced on each setupViews call so that clicks index the list
     * currently shown.
     */
    private List<String> regionCodes;
    private Subscription subscription;
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (cancelSubscription()) {
                reload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l7);


        listView = (ListView) findViewById(R.id.jg);
        handleLocaleIntent(getIntent());
        setupViews();
        setupListeners();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLocaleIntent(intent);
    }

    private void handleLocaleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        if (!TextUtils.equals(uri.getScheme(), "locale")) {
            return;
        }
        String locale = uri.getAuthority();
        if (TextUtils.isEmpty(locale) || locale.length() != 2) {
            return;
        }
        boolean mockFirstLaunch = intent.getBooleanExtra("mock_first_launch", false);
        changeLocale(locale.toUpperCase(Locale.US), mockFirstLaunch);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(com.wandoujia.rpc.R.string.select_region);
        }
        return true;
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into regionCodes because setupViews adds the adapter
                // names in that same order.
                changeLocale(regionCodes.get(position), false);
            }
        });
    }

    /**
     * Shared by taps and URI intents: applies the region, optionally flags the next start as a
     * first launch, then schedules the home relaunch.
     */
    private void changeLocale(String locationCode, boolean mockFirstLaunch) {
        applyRegion(locationCode);
        if (mockFirstLaunch) {
            Config.setFirstLaunch(true);
        }
        NavigationManager.relaunchHomeDelayed(this);
    }

    /**
     * Static so it can run without this activity. The code is stored first, then analytics are
     * reset, the region-change handler is notified with the application context, and content is
     * refreshed.
     */
    public static void applyRegion(String locationCode) {
        Config.setLocationCode(locationCode);
        AnalyticsManager.getInstance().reset();
        RegionChangeHandler.onRegionChanged(PhoenixApplication.getAppContext());
        PhoenixApplication.getInstance().getContentManager().refresh();
    }

    /**
     * Returns true only when a subscription was live, which is how the dismiss listener decides
     * whether a reload is due.
     */
    private boolean cancelSubscription() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            return true;
        }
        return false;
    }

    private void reload() {
        setupViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSubscription();
    }

    /** One row per region, by name; the current one is checked. */
    private void setupViews() {
        regionCodes = RegionUtil.getRegionCodes();
        List<String> names = new ArrayList<>();
        for (String code : regionCodes) {
            names.add(RegionUtil.getRegionName(code));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.gg, names));
        // indexOf gives -1 when the stored code is not in the list, for example an unknown code,
        // and then no row is checked or scrolled to.
        int current = regionCodes.indexOf(Config.getLocationCode());
        if (current >= 0) {
            listView.setItemChecked(current, true);
            listView.setSelection(current);
        }
    }

}
