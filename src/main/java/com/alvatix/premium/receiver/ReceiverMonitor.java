/*
 * Keeps one process-wide list of storage listeners and one receiver for the media mount
 * broadcasts. The first listener added registers the receiver on the application context, and
 * removing the last one unregisters it. Each broadcast goes to every listener in a copy-on-write
 * list, so listeners can be added or removed while it is walked.
 */
package com.alvatix.premium.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvatix.premium.app.PhoenixApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when external storage is mounted or taken away. The system receiver is
 * registered while there is a listener.
 */
public class ReceiverMonitor {
    public enum MediaState {
        MOUNTED,
        UNMOUNTED
    }

    public interface MediaStateListener {
        void onMediaStateChanged(MediaState mediaState);
    }

    private static final ReceiverMonitor INSTANCE = new ReceiverMonitor();
    private final CopyOnWriteArrayList<MediaStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The context the receiver was registered in, kept so that removeListener unregisters from the
     * same one.
     */
    private Context registeredIn;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MEDIA_MOUNTED maps to MOUNTED; unmounted, eject and removed all report
            // UNMOUNTED.
            MediaState state = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                    ? MediaState.MOUNTED : MediaState.UNMOUNTED;
            for (MediaStateListener listener : listeners) {
                listener.onMediaStateChanged(state);
            }
        }
    };

    public static ReceiverMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(MediaStateListener listener) {
        // addIfAbsent drops duplicates, so adding a listener twice never registers again. A size
        // of 1 after an add means this is the first listener.
        if (listeners.addIfAbsent(listener) && listeners.size() == 1) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry a file: URI as their data, and a filter with actions only
            // would not match them.
            filter.addDataScheme("file");
            registeredIn = PhoenixApplication.getAppContext();
            registeredIn.registerReceiver(receiver, filter);
        }
    }

    public synchronized void removeListener(MediaStateListener listener) {
        // Only a listener that was actually removed can unregister. Removing an unknown listener
        // while none are registered never reaches registeredIn.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            registeredIn.unregisterReceiver(receiver);
        }
    }
}
