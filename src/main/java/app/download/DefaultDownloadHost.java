package app.download;

/**
 * What follows a download when the host activity has no say: the guide once, then recommendations.
 */
public class DefaultDownloadHost implements DownloadHost {
    @Override
    public boolean shouldShowDownloadGuide() {
        return !AfterDownloadGuide.wasShown();
    }

    @Override
    public boolean shouldShowRecommend() {
        return AfterDownloadGuide.wasShown();
    }
}
