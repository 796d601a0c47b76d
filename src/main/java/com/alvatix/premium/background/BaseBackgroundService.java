/*
 * Android service that passes a scheduler's intents to named runners. onCreate builds the
 * scheduler through the subclass's createScheduler. onStartCommand reads the action and the
 * CURRENT_RUNNER extra, then calls the matching scheduler method with this service as host.
 * onDestroy tells the scheduler the host is going away. The system calls onCreate before any
 * onStartCommand, so the scheduler is set whenever an intent arrives.
 */
package com.alvatix.premium.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.download.RunnerHost;

/**
 * Hosts the runners of a scheduler. The scheduler's service intents (CREATE, COMMAND, DESTROY,
 * DESTROY_HOST) name the runner in CURRENT_RUNNER; the service calls it accordingly.
 */
public abstract class BaseBackgroundService extends Service implements RunnerHost {
    private BaseBackgroundScheduler scheduler;

    protected abstract BaseBackgroundScheduler createScheduler();

    @Override
    public void onCreate() {
        super.onCreate();
        scheduler = createScheduler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart the system can pass a null intent, and with no action there is nothing
        // to dispatch. START_NOT_STICKY asks the system not to recreate the service with a null
        // intent after killing it.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        // Null when the extra is absent; it is handed to the scheduler unchanged.
        String name = intent.getStringExtra("CURRENT_RUNNER");
        switch (intent.getAction()) {
            case "CREATE":
                scheduler.dispatchEventToRunner(this, name);
                break;
            case "COMMAND":
                // A COMMAND intent carries, in its own COMMAND extra, the intent that the runner
                // receives.
                scheduler.dispatchCommandToRunner(this, name, (Intent) intent.getParcelableExtra("COMMAND"));
                break;
            case "DESTROY":
                scheduler.detachRunner(this, name);
                break;
            case "DESTROY_HOST":
                // This ends the whole host rather than one runner; onDestroy then reports it to
                // the scheduler.
                stopSelf();
                break;
            // Actions not listed here are ignored.
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        scheduler.dispatchEvent(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
