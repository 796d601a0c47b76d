package app.download;

import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The regions (ISO 3166 country codes) that content can be chosen for, and their names. */
public final class RegionUtil {
    private RegionUtil() {
    }

    /** The region's name in the current language; with no code, the device's region. */
    public static String getRegionName(String code) {
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return new Locale("", code).getDisplayCountry();
    }

    /** Every region code, ordered by name. */
    public static List<String> getRegionCodes() {
        List<String> codes = new ArrayList<>();
        Collections.addAll(codes, Locale.getISOCountries());
        final Collator collator = Collator.getInstance();
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(getRegionName(a), getRegionName(b));
            }
        });
        return codes;
    }
}
