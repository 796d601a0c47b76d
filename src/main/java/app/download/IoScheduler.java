package app.download;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** The scheduler for disk and network work, and the main-thread handler for delayed UI work. */
public class IoScheduler {
    public static final Scheduler SCHEDULER = Schedulers.io();
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
}
