package app.download;

import java.util.Calendar;

/** Shows a birth date (millis) as an age in whole years; empty when none is set. */
public final class AgeFormatter {
    private AgeFormatter() {
    }

    public static String format(long birthMillis) {
        if (birthMillis == 0) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                        && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return String.valueOf(Math.max(years, 0));
    }
}
