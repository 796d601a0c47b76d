package app.download;

/** Number parsing that tolerates bad input. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The number in value, or 0 when it is null or not a number. */
    public static long parseLong(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
