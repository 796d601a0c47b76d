package app.download;

/** What a detail page asks of its video playback. */
public interface DetailPlaybackControl {
    boolean isFullscreen();

    boolean canSwitchToWindow();

    boolean hasPlayback();

    void hideControlView();

    void setImmersed(boolean immersed);

    void resumePlayback();
}
