package com.wandoujia.base.view;

import com.wandoujia.base.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Closes a window (dialog, popup) when the close-window event comes over the RxBus: the base
 * activity sends it when it stops.
 */
public class EventCloseWindowDelegate {
    public static final int EVENT_CLOSE_WINDOW = 1103;

    public interface CloseListener {
        void close();
    }

    private Subscription subscription;

    /** Subscribes listener (dropping an earlier subscription of delegate); a null delegate is made. */
    public static EventCloseWindowDelegate initAndsubscriptionCloseEvent(
            EventCloseWindowDelegate delegate, final CloseListener listener) {
        if (delegate == null) {
            delegate = new EventCloseWindowDelegate();
        }
        unsubscriptionCloseEvent(delegate);
        delegate.subscription = RxBus.getInstance().filter(EVENT_CLOSE_WINDOW)
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        listener.close();
                    }
                });
        return delegate;
    }

    public static void unsubscriptionCloseEvent(EventCloseWindowDelegate delegate) {
        if (delegate != null && delegate.subscription != null) {
            delegate.subscription.unsubscribe();
            delegate.subscription = null;
        }
    }
}
