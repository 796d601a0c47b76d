package app.download;

/**
 * The video player of an activity, as the floating behaviour and popups over it drive it.
 */
public interface VideoPlayerController {
    void onScaleChanged();

    void onFloatingChanged(boolean animating);

    boolean canFloat();

    boolean isFloatingEnabled();

    /** Resumes playback as it was before a popup paused it. */
    void restorePlayback();
}
