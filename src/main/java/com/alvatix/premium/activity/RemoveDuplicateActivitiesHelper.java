/*
 * Subscribes a DuplicateActivityHost to RxBus event 1068 as soon as it is built. On the main
 * thread it forwards only the events whose obj1 names the host's class and whose arg1 differs from
 * the host's hashCode. Once added as a lifecycle observer, it drops the subscription on
 * ON_DESTROY.
 */
package com.alvatix.premium.activity;

import android.arch.lifecycle.Lifecycle;
import android.text.TextUtils;

import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;

import app.download.DuplicateActivityHost;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import rx.Subscription;
import rx.functions.Action1;

public class RemoveDuplicateActivitiesHelper implements LifecycleObserver {

    private Subscription subscription;
    private DuplicateActivityHost host;

    public RemoveDuplicateActivitiesHelper(DuplicateActivityHost host) {
        this.host = host;
        // Subscribing in the constructor means events are received from construction on, before
        // any lifecycle registration.
        subscribeToEvents(1068);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        unsubscribe();
    }

    private void unsubscribe() {
        if (this.subscription != null) {
            subscription.unsubscribe();
            // Clearing the field makes a second call do nothing.
            subscription = null;
        }
    }

    private void subscribeToEvents(int event) {
        // Any earlier subscription is ended before it is replaced, so events are never delivered
        // twice.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = RxBus.getInstance().filter(event)
                .onBackpressureBuffer()
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event e) {
                        handleEvent(e);
                    }

                    // Ignores events for other activity classes and for this very instance.
                    public void handleEvent(RxBus.Event e) {
                        // obj1 is compared through toString with the host's simple class name, so
                        // an event is kept only when its obj1 text equals that name.
                        if(!TextUtils.equals(e.obj1.toString(), host.getClass().getSimpleName())) {
                            return;
                        }

                        if(e.arg1 == host.hashCode()) {
                            return;
                        }

                        host.onBusEvent(e);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    public void handleError(Throwable e) {
                        // The error is wrapped in an IllegalStateException for
                        // ProductionEnv.throwExceptForDebugging; after onError RxJava ends the
                        // subscription, so later events are not delivered.
                        ProductionEnv.throwExceptForDebugging(new IllegalStateException(e));
                    }
                });
    }

}
