package app;

import android.view.View;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/** Ties a view's moves to a subscription. */
public final class ViewRx {
    private ViewRx() {
    }

    /** While subscribed the view may be moved (translated); unsubscribing puts it back in place. */
    public static Subscription observe(final View view) {
        return Subscriptions.create(new rx.functions.Action0() {
            @Override
            public void call() {
                view.setTranslationY(0);
            }
        });
    }
}
