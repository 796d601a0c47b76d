/*
 * connect binds to PlayerService; when the binder arrives it is unwrapped to the service, and a
 * MediaControllerCompat on its session token goes to the listener. disconnect unbinds and tells
 * the listener itself. The bound flag turns repeated connect or disconnect calls into no-ops.
 */
package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;

import com.alvatix.premium.service.PlayerService;
import com.alvatix.util.ProductionEnv;

/**
 * Binds to PlayerService and hands its session's controller to the listener.
 */
public class MediaConnector {
    public interface Listener {
        void onMediaControllerConnected(MediaControllerCompat mediaController);

        void onMediaControllerDisconnected();
    }

    private final Context context;
    private final Listener listener;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only PlayerService's in-process binder can be unwrapped; any other binder is ignored
            // and the listener hears nothing.
            if (!(service instanceof PlayerService.LocalBinder)) {
                return;
            }
            try {
                listener.onMediaControllerConnected(new MediaControllerCompat(context,
                        ((PlayerService.LocalBinder) service).getService().getSessionToken()));
            } catch (RemoteException e) {
                // The controller constructor can throw RemoteException; it is logged and no
                // controller is handed out.
                ProductionEnv.logException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            listener.onMediaControllerDisconnected();
        }
    };

    public MediaConnector(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void connect(Context context) {
        if (!bound) {
            // bound takes bindService's result, so a failed bind leaves it false and a later
            // connect tries again.
            bound = context.bindService(new Intent(context, PlayerService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Android requires unbinding on the same context that bound, so pass the one given to connect.
     */
    public void disconnect(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
            // The system does not call onServiceDisconnected for an unbind the client asked for,
            // so the listener is told here.
            listener.onMediaControllerDisconnected();
        }
    }
}
