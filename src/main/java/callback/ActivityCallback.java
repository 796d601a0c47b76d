package callback;

/** Told by an ActivityCallbackHost when its activity calls back. */
public interface ActivityCallback {
    void onCallback();
}
