package app.download;

/**
 * An activity that decides what follows a download started from its format chooser.
 */
public interface DownloadHost {
    boolean shouldShowDownloadGuide();

    boolean shouldShowRecommend();
}
