package app.download;

import android.util.Log;

/** Stand-in for the usage-session tracker: a session end is written to the log. */
public class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void onStop() {
        Log.i("Analytics", "session stop");
    }
}
