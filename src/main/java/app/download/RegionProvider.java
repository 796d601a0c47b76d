/*
 * Wraps the configuration locale's language and country codes in a one-value Observable; they are
 * read at call time, not on subscribe.
 */
package app.download;

import android.content.Context;

import java.util.Locale;

import rx.Observable;

/**
 * The device's region: [language, country] of its locale.
 */
public final class RegionProvider {

    private RegionProvider() {
    }

    public static Observable<String[]> getLocaleInfo(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Observable.just(new String[]{locale.getLanguage(), locale.getCountry()});
    }
}
