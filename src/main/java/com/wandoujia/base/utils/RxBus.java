/*
 * Publishes app-wide events through one shared subject and lets callers subscribe to all of them
 * or only to chosen types. Senders may call send from any thread. Each event goes only to
 * observers subscribed at that moment, so a late subscriber never sees earlier events. Subscribers
 * pick their thread by composing one of the two transformers: the Android main thread, or a single
 * worker thread that keeps events in send order.
 */
package com.wandoujia.base.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus. Each event carries an int type ({@link Event#what}) and optional values.
 */
public class RxBus {
    /**
     * Created eagerly; getInstance always returns this one bus.
     */
    private static final RxBus INSTANCE = new RxBus();
    /** One daemon thread, so database work runs in the order it was sent. */
    private static final Scheduler DB_SCHEDULER = Schedulers.from(
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "RxBus-db");
                    // A daemon thread, so the idle worker does not hold the process open.
                    thread.setDaemon(true);
                    return thread;
                }
            }));

    public static final Observable.Transformer<Event, Event> OBSERVE_ON_MAIN_THREAD =
            new Observable.Transformer<Event, Event>() {
                @Override
                public Observable<Event> call(Observable<Event> observable) {
                    return observable.observeOn(AndroidSchedulers.mainThread());
                }
            };

    public static final Observable.Transformer<Event, Event> OBSERVE_ON_DB =
            new Observable.Transformer<Event, Event>() {
                @Override
                public Observable<Event> call(Observable<Event> observable) {
                    return observable.observeOn(DB_SCHEDULER);
                }
            };

    /**
     * The serialized wrapper orders concurrent onNext calls from different threads, since a plain
     * publish subject expects its calls one at a time.
     */
    private final Subject<Event, Event> bus = new SerializedSubject<>(PublishSubject.<Event>create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Event event) {
        bus.onNext(event);
    }

    public void send(int what) {
        send(new Event(what));
    }

    public void send(int what, Object obj1) {
        send(new Event(what, obj1));
    }

    public Observable<Event> toObservable() {
        // Each subscriber gets its own unbounded buffer, so a slow observer queues events instead
        // of failing with a backpressure error.
        return bus.onBackpressureBuffer();
    }

    /** Events whose type is one of whats. */
    public Observable<Event> filter(final int... whats) {
        return toObservable().filter(new Func1<Event, Boolean>() {
            @Override
            public Boolean call(Event event) {
                // With no whats given, the loop never runs and every event is dropped; with
                // several, the first match ends the scan.
                for (int what : whats) {
                    if (event.what == what) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public static class Event {
        /**
         * Only the type is fixed; arg1 stays 0 and obj1 and obj2 stay null unless a constructor or
         * caller sets them.
         */
        public final int what;
        public int arg1;
        public Object obj1;
        public Object obj2;

        public Event(int what) {
            this.what = what;
        }

        public Event(int what, int arg1) {
            this.what = what;
            this.arg1 = arg1;
        }

        public Event(int what, Object obj1) {
            this.what = what;
            this.obj1 = obj1;
        }

        public Event(int what, Object obj1, Object obj2) {
            this.what = what;
            this.obj1 = obj1;
            this.obj2 = obj2;
        }
    }
}
