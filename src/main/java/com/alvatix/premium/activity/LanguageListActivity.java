package com.alvatix.premium.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.ListView;

import com.mobiu.downloader.R;

import java.util.Locale;

import rx.Subscription;

/**
 * 语言列表
 */
public class LanguageListActivity extends BaseSwipeBackActivity {
    /**
     * Compared with Locale.getLanguage() after lowercasing. "in" is the code older Java locales
     * report for Indonesian.
     */
    private static String[] supportedLanguages = new String[]{"en", "ar", "az", "bg", "bn", "de", "el", "es",
                                                              "fr", "gu", "hi", "in", "kn", "ku", "ml", "mr", "ms",
                                                              "nl", "pl", "pt", "ro", "ru", "sq", "ta", "te", "th",
                                                              "tr", "ur"};

    /**
     * Matched against the full Locale.toString(), such as "ar_EG", so plain "ar" falls through to
     * the system display name.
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
     * Fallback for unsupported or empty system languages.
     */
    private static final Locale defaultLocale = new Locale("en");

    private Subscription subscription;

    /**
     * Refreshes only when a pending subscription was actually cancelled.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (unsubscribe()) {
                refresh();
            }
        }
    };

    private ListView languageListView;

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
            actionBar.ˋ(true);
            actionBar.ˊ(com.wandoujia.rpc.R.string.language_of_alvatix);
        }
        return true;
    }

    /**
     * Uses the system configuration rather than this app's resources. A language outside
     * supportedLanguages yields English.
     */
    public static Locale getCurrentLocale() {
        Locale currentLocale = Resources.getSystem().getConfiguration().locale;
        if (!isSupportedLanguage(currentLocale.getLanguage())) {
            return defaultLocale;
        } else {
            return currentLocale;
        }
    }

    private void loadLanguages() {
    }

    private static boolean isSupportedLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        language = language.toLowerCase();
        for (String supportedLanguage : supportedLanguages) {
            if (supportedLanguage.equals(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a non-null string; an empty string is returned as is.
     */
    public static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The native name table wins; otherwise the language is named in its own locale and
     * capitalized.
     */
    public static String getDisplayName(Locale locale) {
        final String localeString = locale.toString();
        for (int i = 0; i < nativeLanguageNames.length; i++) {
            if (TextUtils.equals(nativeLanguageNames[i][0], localeString)) {
                return nativeLanguageNames[i][1];
            }
        }
        return capitalize(locale.getDisplayLanguage(locale));
    }

    private void populateList() {
    }

    /**
     * Returns true only if something was cancelled. The field is cleared, so a second call is a
     * no-op.
     */
    private boolean unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            return true;
        }
        return false;
    }

    private void refresh() {
        loadLanguages();
        populateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribe();
    }

}
