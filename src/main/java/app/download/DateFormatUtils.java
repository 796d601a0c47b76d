package app.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Dates as the account keeps them: "yyyy-MM-dd HH:mm:ss" to parse, "yyyy-MM-dd" to show. */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    /** The time of date in milliseconds, or 0 if date is not in the form. */
    public static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeMillis);
    }
}
