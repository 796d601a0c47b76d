package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ContentSettingActivityTest {

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void choosingALanguageStoresItAndTheContentSettingsShowIt() {
        // Starts with no region stored.
        Config.setLocationCode("");
        LanguageListActivity languages = Robolectric.buildActivity(LanguageListActivity.class).setup().get();
        ListView list = (ListView) languages.findViewById(R.id.jg);
        // The language list offers 28 entries.
        assertEquals(28, list.getAdapter().getCount());
        int german = -1;
        // Linear scan for the "Deutsch" label; german stays -1 if it is absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Deutsch".equals(list.getAdapter().getItem(i))) {
                german = i;
            }
        }
        list.performItemClick(null, german, german);
        assertEquals("de", Config.getLanguageCode());
        // Choosing a language also switches the default Locale, which the @After method undoes.
        assertEquals("de", Locale.getDefault().getLanguage());

        ContentSettingActivity settings = Robolectric.buildActivity(ContentSettingActivity.class).setup().get();
        ContentSettingActivity.PreferenceFragment fragment = (ContentSettingActivity.PreferenceFragment)
                settings.getSupportFragmentManager().findFragmentByTag(ContentSettingActivity.PreferenceFragment.class.getSimpleName());
        assertTrue(fragment.findPreference("setting_language_of_alvatix").getSummary().toString().contains("Deutsch"));
        // The region in use, the device's when none is chosen, stays; named in the new language.
        assertTrue(fragment.findPreference("setting_content_location").getSummary().toString().contains("Vereinigte Staaten"));
    }

    @Test
    public void theLocaleLinkSetsTheRegion() {
        // The link's host is lower-case "fr" and is stored as "FR".
        Robolectric.buildActivity(ContentLocationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("locale://fr"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FR", Config.getLocationCode());

        ContentLocationActivity regions = Robolectric.buildActivity(ContentLocationActivity.class).setup().get();
        ListView list = (ListView) regions.findViewById(R.id.jg);
        // The checked row names the stored region. It reads "France" because the default locale
        // here is US English.
        assertEquals("France", list.getAdapter().getItem(list.getCheckedItemPosition()));
    }

    @Test
    public void theLocaleLinkSetsTheRegionUnderATurkishLocale() {
        // Under Turkish rules, upper-casing "i" yields a dotted capital İ, so "in" becomes "IN"
        // only if the conversion ignores the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        Robolectric.buildActivity(ContentLocationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("locale://in"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IN", Config.getLocationCode());
    }
}
