package app.download;

import rx.Observable;

/**
 * Blocking helpers for Rx 1 observables.
 */
public final class RxUtil {
    /** The first value, or null when there is none or the observable fails. */
    public static <T> T blockingGet(Observable<T> observable) {
        try {
            return observable.toBlocking().firstOrDefault(null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
