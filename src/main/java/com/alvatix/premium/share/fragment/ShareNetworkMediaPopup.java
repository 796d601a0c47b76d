/*
 * Shares a network media URL through one of two setup paths that must run before onCreate, because
 * onCreate hands the fields to setupShare. setupUrlShare takes all metadata from the caller.
 * setupExtractShare takes only the URL and resets the metadata. onActivityCreated either binds the
 * header at once or starts a background extraction whose result rebinds it, and dismissPopup and
 * onStop cancel a running extraction. The subclass fields survive recreation through matching keys
 * in onSaveInstanceState and onCreate. The subtitle depends on the kind of URL: a video count for
 * channels, subscribers for users, and a duration otherwise.
 */
package com.alvatix.premium.share.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl.ShareType;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.TextUtil;
import com.wandoujia.base.utils.UrlUtil;

import app.download.BackgroundTask;
import app.download.ShareModel;
import app.download.ShareViewHelper;
import app.download.VideoInfoExtractTask;
import app.download.VideoUrlUtil;

public class ShareNetworkMediaPopup extends SharePopupFragment {
    private String linkType;
    private String videoId;
    private String feedSourceId;
    private String specialId;

    /**
     * True only after setupExtractShare. It picks the onActivityCreated path and is saved and
     * restored with the other fields.
     */
    private boolean needExtract = false;
    /**
     * Read by buildCountSubtitle and buildAuthorSubtitle respectively. Both are written to the
     * saved state.
     */
    private String videoCount;
    private String subscriberStr;

    /**
     * Kept so that cancelExtraction can stop the task while it is still running.
     */
    private BackgroundTask extractTask;

    public void setupUrlShare(String pos, String linkType, String targetUrl, String title, String thumbnail, String durationStr, String videoId, String feedSourceId, String specialId, String authorId, String listId, String extraData) {
        // An empty URL returns before any field is touched, so the popup keeps whatever state it
        // had.
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        this.needExtract = false;
        this.entrance = pos;
        this.shareType = ShareType.TYPE_URL;
        this.url = targetUrl;
        this.title = title;
        this.thumbnail = thumbnail;
        // The parsed millisecond value is a long narrowed to int. The original string is kept
        // separately for display.
        this.durationMs = (int) TextUtil.parseFormatTimeForMilliseconds(durationStr);
        this.durationStr = durationStr;
        this.linkType = linkType;
        this.videoId = videoId;
        this.feedSourceId = feedSourceId;
        this.specialId = specialId;
        this.listId = listId;
        this.authorId = authorId;
        this.extraData = extraData;
    }

    public void setupExtractShare(String targetUrl, String title, String pos) {
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        this.needExtract = true;
        this.entrance = pos;
        this.shareType = ShareType.TYPE_URL;
        this.url = targetUrl;
        this.title = title;
        this.thumbnail = null;
        // Metadata is reset (durationMs -1, thumbnail null) so that onVideoInfoExtracted can fill
        // it. linkType is "channel" for channel URLs, otherwise chosen by the watch-video setting.
        this.durationMs = -1;
        this.durationStr = null;
        this.videoId = null;
        this.linkType = VideoUrlUtil.isChannelUrl(targetUrl) ? "channel" :
                (PhoenixApplication.getInstance().isWatchVideoEnabled() ? "watch_video" : "video");
        this.feedSourceId = null;
        this.specialId = null;
    }

    @Override
    protected boolean startShareIntent(String channelName, String thirdSubChannelName, Intent shareIntent) {
        // Delegates to the superclass's shareWithIntent and returns its result unchanged.
        return shareWithIntent(shareIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only from a non-empty bundle. Otherwise the values from the setup
        // methods stay in place.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            linkType = savedInstanceState.getString("link_type");
            videoId = savedInstanceState.getString("video_id");
            feedSourceId = savedInstanceState.getString("feed_source_id");
            specialId = savedInstanceState.getString("special_id");
            needExtract = savedInstanceState.getBoolean("need_extract");
            videoCount = savedInstanceState.getString("video_count");
            subscriberStr = savedInstanceState.getString("subscriber_str");
        }
        setupShare(linkType, url, title, durationMs, entrance, videoId, feedSourceId, specialId, extraData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("link_type", linkType);
        outState.putString("video_id", videoId);
        outState.putString("feed_source_id", feedSourceId);
        outState.putString("special_id", specialId);
        outState.putBoolean("need_extract", needExtract);
        outState.putString("video_count", videoCount);
        outState.putString("subscriber_str", subscriberStr);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With known metadata, the header is bound straight away with mediaType 2 and the caller's
        // duration string.
        if (!needExtract) {
            showShareOptions(title, thumbnail, 2, durationStr);
            return;
        }

        // Extraction is tried only for URLs the extractor accepts and that are not blocked.
        // Otherwise the URL itself becomes the title, with drawable ii, mediaType 1 and duration
        // -1.
        if (PhoenixApplication.getExtractor().canExtract(url) && !VideoUrlUtil.isBlockedUrl(url)) {
            extractTask = (BackgroundTask) new VideoInfoExtractTask(PhoenixApplication.getExtractor(), url) {
                @Override
                protected void onPostExecute(VideoInfo videoInfo) {
                    onVideoInfoExtracted(videoInfo);
                }
            }.execute();
        } else {
            showExtractedShare(url, R.drawable.ii, 1, -1);
        }
    }

    private void onVideoInfoExtracted(VideoInfo videoInfo) {
        // A null extraction result leaves the header as it was.
        if (videoInfo == null) {
            return;
        }
        // Extraction fills the fields that setupExtractShare reset (the title only when it finds
        // one); they go into the share text and the download-then-share arguments. The extracted
        // duration is in seconds. For example, 90 becomes 90000 ms before formatting.
        if (!TextUtils.isEmpty(videoInfo.getTitle())) {
            title = videoInfo.getTitle();
        }
        thumbnail = videoInfo.getThumbnailUrl();
        durationMs = (int) (videoInfo.getDuration() * 1000L);
        durationStr = TextUtil.formatTimeMillis(durationMs);
        showShareOptions(title, thumbnail, 2, durationStr);
    }

    private void showExtractedShare(String title, int thumbnailRes, int mediaType, long durationSec) {
        if (contentView == null) {
            return;
        }
        // A negative duration is clamped to zero. Example: -1 becomes 0, which is formatted as 0
        // ms. Unlike showShareOptions, this path binds no share actions.
        if (durationSec < 0) {
            durationSec = 0L;
        }
        String duration = TextUtil.formatTimeMillis(durationSec * 1000L);
        String subtitle = buildShareSubtitle(duration);
        ShareModel shareModel = new ShareModel(thumbnailRes, mediaType, title, subtitle, getShareTypeName(shareType));
        ShareViewHelper.bindShareModel(contentView, shareModel);
    }

    private void showShareOptions(String title, String thumbnail, int mediaType, String durationStr) {
        if (contentView == null) {
            return;
        }
        String subtitle = buildShareSubtitle(durationStr);
        ShareModel shareModel = new ShareModel(thumbnail, mediaType, title, subtitle, getShareTypeName(shareType));
        ShareViewHelper.bindShareModel(contentView, shareModel);
        // Actions are bound only for non-channel links where the URL or the app package is not a
        // supported platform. Example: linkType "video" with both supported binds nothing.
        if (!TextUtils.equals(linkType, "channel") && (!VideoUrlUtil.isSupportedPlatform(url) || !VideoUrlUtil.isSupportedPlatform(PhoenixApplication.getAppPackage()))) {
            ShareViewHelper.bindShareActions(this, contentView, shareType, buildShareArguments());
        }
    }

    private Bundle buildShareArguments() {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("target_url", url);
        args.putString("pos", entrance);
        args.putParcelable("share_detail_info", shareDetailInfo);
        return args;
    }

    private String buildShareSubtitle(String durationStr) {
        // An empty URL is only reported, along with a dump of the other fields; the subtitle is
        // still built.
        checkRequiredFields();
        // Channel URLs are checked before user URLs, so a URL matching both gets the count
        // subtitle.
        if (VideoUrlUtil.isChannelUrl(url)) {
            return buildCountSubtitle();
        } else if (VideoUrlUtil.isUserUrl(url)) {
            return buildAuthorSubtitle();
        } else {
            return buildDurationSubtitle(durationStr);
        }
    }

    private void checkRequiredFields() {
        if (TextUtils.isEmpty(url)) {
            ProductionEnv.throwExceptForDebugging(new IllegalStateException("title = " + title
                    + ", videoId = " + videoId + ", entrance = " + entrance + ", thumbnail = " + thumbnail + ", listId = " + listId
                    + "\uff0c linkType = " + linkType + ", filePath = " + localFilePath + ", needExtract = " + needExtract));
        }
    }

    private String buildAuthorSubtitle() {
        StringBuilder builder = new StringBuilder();
        builder = appendSubtitlePart(builder, subscriberStr);
        builder = appendSubtitlePart(builder, UrlUtil.getSourceFromUrl(url));
        return builder.toString();
    }

    private String buildCountSubtitle() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(videoCount)) {
            builder = appendSubtitlePart(builder, getString(com.wandoujia.rpc.R.string.video_total, videoCount));
        }
        builder = appendSubtitlePart(builder, UrlUtil.getSourceFromUrl(url));
        return builder.toString();
    }

    private String buildDurationSubtitle(String durationStr) {
        StringBuilder builder = new StringBuilder();
        // An empty duration and "00:00" are both left out, so only the source remains.
        if (!TextUtils.isEmpty(durationStr) && !"00:00".equals(durationStr)) {
            builder = appendSubtitlePart(builder, durationStr);
        }
        builder = appendSubtitlePart(builder, UrlUtil.getSourceFromUrl(url));
        return builder.toString();
    }

    @Override
    public void dismissPopup() {
        // Stops a pending extraction before the superclass dismisses the popup.
        cancelExtraction();
        super.dismissPopup();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelExtraction();
    }

    private void cancelExtraction() {
        // The reference is cleared only when the task was still running; a finished task stays
        // referenced.
        if (extractTask != null && !extractTask.isFinished()) {
            extractTask.cancel();
            extractTask = null;
        }
    }
}
