/*
 * Hosts a preference screen for content settings. The activity installs one PreferenceFragment
 * into the content area and closes itself without animation when the event bus delivers an event
 * matching filter 1047. The fragment inflates its preferences from XML, writes the current
 * language and region into the summaries of their rows, hooks a change listener onto the
 * restricted-mode switch, and opens LanguageListActivity or ContentLocationActivity when those
 * rows are tapped. Both levels hold Rx subscriptions that they release on teardown: the activity
 * in onDestroy and the fragment in onDestroyView.
 */
package com.alvatix.premium.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.util.Locale;

import app.download.ListDividerDecoration;
import app.download.RegionUtil;

import rx.Subscription;
import rx.functions.Action1;

public class ContentSettingActivity extends BaseSwipeBackPreferenceActivity {
    private Subscription eventSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so that onDestroy can unsubscribe it.
        eventSubscription = RxBus.getInstance().filter(1047)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        finish();
                        // Passing 0 for both animations makes the close happen without a
                        // transition.
                        overridePendingTransition(0, 0);
                    }
                });

        // After recreation the fragment manager may already hold the fragment under this tag, so a
        // new one is added only when none is found, which avoids stacking two screens. commitNow
        // applies the transaction before onCreate returns.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PreferenceFragment.class.getSimpleName());
        if (!(fragment instanceof PreferenceFragment)) {
            fragment = new PreferenceFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, fragment, PreferenceFragment.class.getSimpleName());
            transaction.commitNow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.content_settings);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the activity but still passes the item on to the superclass handler.
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (eventSubscription != null) {
            eventSubscription.unsubscribe();
            eventSubscription = null;
        }
    }

    public static class PreferenceFragment extends PreferenceFragmentCompat {

        private Subscription locationSubscription;
        private Subscription languageSubscription;
        private Preference restrictedModePreference;
        /**
         * Checks the switch itself and then runs the restricted-mode handler. Non-Boolean values
         * are ignored but still accepted, since the listener returns true in every case.
         */
        private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean) {
                    boolean enable = (Boolean) newValue;
                    ((SwitchPreferenceCompat) preference).setChecked(enable);
                    onRestrictedModeChanged(enable);
                }
                return true;
            }
        };


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            RecyclerView recyclerView = getListView();
            recyclerView.setBackgroundResource(R.color.background_block_normal_color);
            recyclerView.addItemDecoration(new ListDividerDecoration(getContext()).showDivider(true));
            // The built-in divider is cleared because ListDividerDecoration already draws one
            // between rows.
            setDivider(null);
            recyclerView.setFocusable(false);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML must be added first, since every helper below looks up rows by key and would
            // find nothing before it.
            addPreferencesFromResource(com.mobiu.downloader.R.xml.a);
            updateLanguageSummary();
            updateLocationSummary();
            bindRestrictedModePreference();
            setupDefaults();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            FragmentActivity activity = getActivity();
            // activity is null while the fragment is detached, and rows without a key open
            // nothing; in every case the click still reaches the superclass.
            if (key != null && activity != null) {
                if (key.equals("setting_language_of_alvatix")) {
                    NavigationManager.safeStartActivity(activity, new Intent(activity, LanguageListActivity.class));
                } else if (key.equals("setting_content_location")) {
                    NavigationManager.safeStartActivity(activity, new Intent(activity, ContentLocationActivity.class));
                }
            }
            return super.onPreferenceTreeClick(preference);
        }

        private void updateLanguageSummary() {
            Preference languagePreference = findPreference("setting_language_of_alvatix");
            if (languagePreference != null) {
                languagePreference.setSummary(getString(R.string.current_value, getCurrentLanguageName()));
            }
        }

        /**
         * Builds a Locale from the stored language code and lets LanguageListActivity produce the
         * name shown in the summary.
         */
        private String getCurrentLanguageName() {
            String name = null;
            if (TextUtils.isEmpty(name)) {
                name = LanguageListActivity.getDisplayName(new Locale(Config.getLanguageCode()));
            }
            return name;
        }

        private void updateLocationSummary() {
            Preference locationPreference = findPreference("setting_content_location");
            if (locationPreference != null) {
                // The summary has two lines: the fixed description, a newline, then the
                // current-value string filled with the region name looked up for the stored
                // location code.
                String summary = getString(R.string.content_location_description) + "\n" +
                        getString(R.string.current_value, getCurrentLocationName());
                locationPreference.setSummary(summary);
            }
        }

        private String getCurrentLocationName() {
            String name = null;
            if (TextUtils.isEmpty(name)) {
                name = RegionUtil.getRegionName(Config.getLocationCode());
            }
            return name;
        }

        private void setupDefaults() {
        }

        /**
         * Binds at most once. The first preference found is cached in restrictedModePreference,
         * and later calls, such as those from the dismiss listeners, do nothing. If the key was
         * not found the field stays null, so a later call looks again.
         */
        private void bindRestrictedModePreference() {
            Preference preference = findPreference("setting_youtube_restriced_mode");
            if (restrictedModePreference == null) {
                restrictedModePreference = preference;
                if (preference != null) {
                    preference.setOnPreferenceChangeListener(preferenceChangeListener);
                }
            }
        }

        private void onRestrictedModeChanged(final boolean enable) {
        }

        private DialogInterface.OnDismissListener localeDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Summaries are refreshed only when a location subscription was actually cancelled
                // and the host activity is still valid, so a dismissal with nothing pending
                // changes nothing.
                if (cancelLocationSubscription() && SystemUtil.isActivityValid(getActivity())) {
                    updateLanguageSummary();
                    updateLocationSummary();
                    bindRestrictedModePreference();
                }
            }
        };

        private DialogInterface.OnDismissListener languageDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the restricted-mode binding is retried here; the language summary is left
                // as it is.
                if (cancelLanguageSubscription()) {
                    bindRestrictedModePreference();
                }
            }
        };

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Both subscriptions are released along with the view, so afterwards the dismiss
            // listeners above get false and skip their refresh.
            cancelLocationSubscription();
            cancelLanguageSubscription();
        }

        /**
         * Returns true only if a subscription existed, after unsubscribing and clearing it.
         * cancelLanguageSubscription follows the same rule for its own field.
         */
        private boolean cancelLocationSubscription() {
            if (locationSubscription != null) {
                locationSubscription.unsubscribe();
                locationSubscription = null;
                return true;
            }
            return false;
        }

        private boolean cancelLanguageSubscription() {
            if (languageSubscription != null) {
                languageSubscription.unsubscribe();
                languageSubscription = null;
                return true;
            }
            return false;
        }
    }
}
