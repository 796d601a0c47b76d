package callback;

/** An activity that calls back the one ActivityCallback set on it. */
public interface ActivityCallbackHost {
    void setActivityCallback(ActivityCallback callback);
}
