package app.download;

/**
 * An activity that hosts a video player.
 */
public interface VideoPlayerProvider {
    VideoPlayerController getPlayerController();

    VideoPlayerController getPlayer();
}
