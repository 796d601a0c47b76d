package util;

/**
 * Date arithmetic on millisecond timestamps.
 */
public class DateUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Whole days between the two times, in either order. */
    public static long daysBetween(long first, long second) {
        return Math.abs(first - second) / DAY_MS;
    }
}
