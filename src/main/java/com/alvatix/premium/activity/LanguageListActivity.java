/*
 * Lists a fixed set of interface languages, each named in its own language, and lets the user pick
 * one. The choice is saved through Config, applied to the app's resources, and followed by a
 * relaunch of home. onCreate turns the language-code table into Locale objects, then fills a
 * single-choice list whose checked row comes from the stored language code. Static helpers share
 * the same table with other code: getCurrentLocale falls back to English, and getDisplayName and
 * applyLocale name and switch locales.
 */
package com.alvatix.premium.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.alvatix.premium.configs.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * 语言列表
 */
public class LanguageListActivity extends BaseSwipeBackActivity {
    /**
     * Lowercase codes; their order here is the row order on screen, and isSupportedLanguage
     * matches these exact strings.
     */
    private static String[] supportedLanguages = new String[]{"en", "ar", "az", "bg", "bn", "de", "el", "es",
                                                              "fr", "gu", "hi", "in", "kn", "ku", "ml", "mr", "ms",
                                                              "nl", "pl", "pt", "ro", "ru", "sq", "ta", "te", "th",
                                                              "tr", "ur"};

    /**
     * Keys are compared with Locale.toString(), so a country part must match too: new Locale("ku")
     * gives "ku" and hits its row, but new Locale("ar") gives "ar" and misses "ar_EG", falling
     * back to the platform name.
     */
    private static String[][] nativeLanguageNames = new String[][]{
            {"ku", "كوردی"},
            {"ur", "اردو"},
            {"ar_EG", "العربية"},
            {"zh_CN", "简体中文"},
            {"zh_TW", "繁體中文"}
    };

    private static final String[][] legacyLanguageNames = new String[][]{
            {"gu", "મ", "ત"}
    };

    /**
     * Returned by getCurrentLocale when the system language is not in the supported list.
     */
    private static final Locale defaultLocale = new Locale("en");

    private Subscription subscription;

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Refreshes the list only when unsubscribe reports that a subscription was actually
            // cancelled.
            if (unsubscribe()) {
                refresh();
            }
        }
    };

    private ListView languageListView;

    /**
     * Rebuilt by loadLanguages; list positions equal indexes here, which the item click handler
     * relies on.
     */
    private final List<Locale> languages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kq);
        languageListView = (ListView) findViewById(R.id.jg);
        loadLanguages();
        populateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(com.wandoujia.rpc.R.string.language_of_alvatix);
        }
        return true;
    }

    public static Locale getCurrentLocale() {
        // Reads the system-wide configuration, not this app's resources, so a language chosen in
        // the app does not change the result.
        Locale currentLocale = Resources.getSystem().getConfiguration().locale;
        // A system locale of "fr_CA" is returned whole, region included; "zh_CN" is not supported,
        // so "en" is returned.
        if (!isSupportedLanguage(currentLocale.getLanguage())) {
            return defaultLocale;
        } else {
            return currentLocale;
        }
    }

    private void loadLanguages() {
        // Cleared first so a refresh does not append a second copy of every language.
        languages.clear();
        for (String language : supportedLanguages) {
            languages.add(new Locale(language));
        }
    }

    private static boolean isSupportedLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        // Lowercased before comparing, so "EN" matches "en"; null or empty returns false.
        language = language.toLowerCase();
        for (String supportedLanguage : supportedLanguages) {
            if (supportedLanguage.equals(language)) {
                return true;
            }
        }
        return false;
    }

    public static String capitalize(String s) {
        // An empty string is returned as it is; a null argument throws NullPointerException here.
        if (s.length() == 0) {
            return s;
        }
        // Only the first character changes: "français" becomes "Français".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String getDisplayName(Locale locale) {
        final String localeString = locale.toString();
        for (int i = 0; i < nativeLanguageNames.length; i++) {
            if (TextUtils.equals(nativeLanguageNames[i][0], localeString)) {
                return nativeLanguageNames[i][1];
            }
        }
        // Asking for the language's name in the locale itself gives each row its native name.
        return capitalize(locale.getDisplayLanguage(locale));
    }

    /**
     * One row per language, named in its own language; the current one is checked. Choosing a
     * row stores and applies it, then relaunches home so every screen shows it.
     */
    private void populateList() {
        List<String> names = new ArrayList<>();
        String current = Config.getLanguageCode();
        int checked = -1;
        for (int i = 0; i < languages.size(); i++) {
            names.add(getDisplayName(languages.get(i)));
            // Compares only the language part. If the stored code matches no entry, checked stays
            // -1 and no row is checked.
            if (languages.get(i).getLanguage().equals(current)) {
                checked = i;
            }
        }
        languageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languageListView.setAdapter(new ArrayAdapter<>(this, R.layout.gg, names));
        if (checked >= 0) {
            languageListView.setItemChecked(checked, true);
        }
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Locale locale = languages.get(position);
                // Picking the language already stored just closes the screen without relaunching.
                if (locale.getLanguage().equals(Config.getLanguageCode())) {
                    finish();
                    return;
                }
                Config.setLanguageCode(locale.getLanguage());
                applyLocale(getApplicationContext(), locale);
                NavigationManager.relaunchHomeDelayed(LanguageListActivity.this);
            }
        });
    }

    /**
     * Makes the locale's language the one the app's resources use, unless they already use it; the
     * region in use stays.
     */
    public static void applyLocale(Context context, Locale locale) {
        // Compares only languages, so a different region alone does not trigger an update.
        if (locale.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage())) {
            return;
        }
        // Keeps the default country: picking "hi" while the default is en_US gives hi_US.
        locale = new Locale(locale.getLanguage(), Locale.getDefault().getCountry());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns true only if a subscription existed and was cancelled, and clears the field so a
     * second call returns false.
     */
    private boolean unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the locales and the adapter, then reattaches the click listener on a fresh list.
     */
    private void refresh() {
        loadLanguages();
        populateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending subscription when the screen is destroyed.
        unsubscribe();
    }

}
