package app.download;

/** The service that shows the floating player and its notification. */
public interface WindowPlaybackHost {
    /** Posts the notification again after its views changed. */
    void updateRemoteView();

    void removeForeground();
}
