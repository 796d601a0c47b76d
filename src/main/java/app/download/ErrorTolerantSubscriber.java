package app.download;

import com.alvatix.util.ProductionEnv;

import rx.Subscriber;

/**
 * A subscriber that logs an error instead of letting it crash the stream's thread. Subclasses
 * take the values they want.
 */
public class ErrorTolerantSubscriber<T> extends Subscriber<T> {
    @Override
    public void onNext(T value) {
    }

    @Override
    public void onError(Throwable e) {
        ProductionEnv.logException(e);
    }

    @Override
    public void onCompleted() {
    }
}
