/*
 * Keeps one shared set of task listeners and delivers every task event to them on the main thread.
 * Each notify method wraps its loop in a Runnable. post() runs the Runnable at once when already
 * on the main thread, or queues it on a main-looper Handler otherwise. Events sent from the same
 * background thread therefore arrive in order.
 */
package com.alvatix.taskManager;

import android.os.Handler;
import android.os.Looper;

import com.alvatix.taskManager.datasets.TaskInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners on the main thread about download tasks being added, progressing, changing
 * state, finishing and being removed.
 */
public class TaskMessageCenter {
    public interface Listener {
        void onTaskAdded(TaskInfo task);

        void onTaskProgress(TaskInfo task);

        void onTaskFinished(long taskId);

        void onTaskUpdated(TaskInfo task);

        void onTaskRemoved(long taskId);
    }

    private static final TaskMessageCenter INSTANCE = new TaskMessageCenter();
    /**
     * A copy-on-write list lets a listener add or remove listeners from inside a callback without
     * breaking the loop in progress.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskMessageCenter getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // addIfAbsent makes adding the same listener twice harmless, so it is still called only
        // once per event.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyAdded(final TaskInfo task) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onTaskAdded(task);
                }
            }
        });
    }

    public void notifyProgress(final TaskInfo task) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onTaskProgress(task);
                }
            }
        });
    }

    public void notifyUpdated(final TaskInfo task) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onTaskUpdated(task);
                    // A finished task is reported twice to each listener: first as updated, then
                    // as finished by id. The two calls are made per listener before the next
                    // listener is called.
                    if (task.status == TaskInfo.TaskStatus.FINISH) {
                        l.onTaskFinished(task.id);
                    }
                }
            }
        });
    }

    public void notifyRemoved(final long taskId) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onTaskRemoved(taskId);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        // Running inline on the main thread makes the callbacks synchronous for main-thread
        // callers. From other threads they happen later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
