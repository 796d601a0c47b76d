/*
 * Shares a locally stored audio or video file from its path, using fields such as url, title,
 * localFilePath and shareType that this class reads but does not declare. onCreate registers the
 * share with the superclass, and onActivityCreated binds a header model and the share actions to
 * contentView. When the superclass resolves share targets, the WhatsApp entries are pruned first
 * for video shares. When a target is chosen, startShareIntent attaches the file with a MIME type
 * taken from shareType. onStart shows a tooltip two seconds later.
 */
package com.alvatix.premium.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mobiu.downloader.R;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl.ShareType;
import com.alvatix.premium.utils.tooltip.SnapTooltip;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.TextUtil;
import com.wandoujia.base.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.download.ShareActivityChecker;
import app.download.ShareModel;
import app.download.ShareTarget;
import app.download.ShareTargets;
import app.download.ShareViewHelper;

public class ShareLocalMediaWithoutUrlPopup extends SharePopupFragment {
    @Override
    protected boolean startShareIntent(String channelName, String thirdSubChannelName, Intent shareIntent) {
        // Attaches the file at localFilePath with the MIME type from getMimeType, then always
        // returns true.
        ShareTargets.attachFile(getContext(), shareIntent, localFilePath, getMimeType());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link type is "watch_video" when the application enables watch-video, otherwise
        // "video". The nulls go in the slots where ShareNetworkMediaPopup passes videoId,
        // feedSourceId, specialId and extraData.
        setupShare(PhoenixApplication.getInstance().isWatchVideoEnabled() ? "watch_video" : "video",
                url, title, durationMs, entrance, null, null, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreate, once contentView can exist. setupShareView still builds the
        // model when the view is null but binds nothing.
        setupShareView(contentView, shareType);
    }

    @Override
    protected void onTargetsResolved(List<ShareTarget> targets) {
        // The list is pruned in place before the superclass sees it, so removed WhatsApp entries
        // never reach the superclass handling.
        removeDuplicateWhatsApp(targets);
        super.onTargetsResolved(targets);
    }

    private void setupShareView(View view, ShareType shareType) {
        ShareModel shareModel = buildShareModel(shareType, url, durationMs, localFilePath, title, thumbnail);
        if (view != null) {
            ShareViewHelper.bindShareModel(view, shareModel);
            ShareViewHelper.bindShareActions(this, view, shareType, buildShareArguments());
        }
    }

    private Bundle buildShareArguments() {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("local_file_path", localFilePath);
        args.putString("pos", entrance);
        args.putParcelable("share_detail_info", shareDetailInfo);
        return args;
    }

    /**
     * A non-empty thumbnail always wins. Without one, audio uses the file path, or drawable zk
     * when there is no path, and video uses the file path when it has one. Every other case, such
     * as TYPE_URL or video with no path, falls through to the empty thumbnail. Example:
     * TYPE_AUDIO, empty thumbnail, path "/sdcard/a.mp3" gives the file-path model with mediaType
     * 1.
     */
    private ShareModel buildShareModel(ShareType shareType, String url, int durationMs, String localFilePath, String mediaTitle, String thumbnail) {
        int mediaType = (shareType == ShareType.TYPE_AUDIO) ? 1 : 2;
        String subtitle = buildShareSubtitle(url, localFilePath, durationMs);
        String shareTypeName = getShareTypeName(shareType);
        if (TextUtils.isEmpty(thumbnail)) {
            if (shareType == ShareType.TYPE_AUDIO) {
                if (!TextUtils.isEmpty(localFilePath)) {
                    return new ShareModel(mediaType, localFilePath, mediaTitle, subtitle, shareTypeName);
                } else {
                    return new ShareModel(R.drawable.zk, mediaType, mediaTitle, subtitle, shareTypeName);
                }
            } else if (shareType == ShareType.TYPE_VIDEO && !TextUtils.isEmpty(localFilePath)) {
                return new ShareModel(mediaType, localFilePath, mediaTitle, subtitle, shareTypeName);
            }
        }
        return new ShareModel(thumbnail, mediaType, mediaTitle, subtitle, shareTypeName);
    }

    private String buildShareSubtitle(String url, String localFilePath, int durationMs) {
        StringBuilder builder = new StringBuilder();
        String ext = null;
        String size = null;
        String duration = null;
        // Extension, size and duration all need a local path. Without one, only the URL source can
        // appear. Example: "/x/clip.mp4" gives "MP4".
        if (!TextUtils.isEmpty(localFilePath)) {
            ext = FileUtil.getFileExtension(localFilePath).toUpperCase();
            size = TextUtil.formatSizeInfo(FileUtil.getFileSize(localFilePath));
            if (durationMs > 0) {
                duration = TextUtil.formatTimeMillis(durationMs);
            }
        }
        String source = UrlUtil.getSourceFromUrl(url);
        // The result reads as "EXT | size", then "| duration" when durationMs > 0, then "| source"
        // when the URL yields one; parts that are missing are left out.
        appendSubtitlePart(builder, ext);
        appendSubtitlePart(builder, size);
        appendSubtitlePart(builder, duration);
        appendSubtitlePart(builder, source);
        return builder.toString();
    }

    private String getMimeType() {
        switch (shareType) {
            case TYPE_AUDIO:
                return "audio/*";
            case TYPE_VIDEO:
                return "video/*";
            default:
                return "*/*";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // contentView must be non-null here. The anchor is view a8a, and the delay is
        // TimeUnit.SECONDS.toMillis(2), which is 2000 ms.
        SnapTooltip.SHARE_FILE.showDelayed(getActivity(),
                contentView.findViewById(R.id.a8a),
                (int) TimeUnit.SECONDS.toMillis(2));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void removeDuplicateWhatsApp(List<ShareTarget> targets) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean shareActivityEnabled = ShareActivityChecker.isAvailable(activity);
        if (!shareActivityEnabled || shareType != ShareType.TYPE_VIDEO) {
            return;
        }
        List<ShareTarget> whatsappTargets = new ArrayList<>();
        for (ShareTarget target : targets) {
            if ("com.whatsapp".equals(target.getPackageName())) {
                whatsappTargets.add(target);
            }
        }
        int size = whatsappTargets.size();
        // A lone WhatsApp entry is kept: only duplicates are removed.
        if (size <= 1) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage("com.whatsapp");
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ShareTarget whatsappTarget : whatsappTargets) {
            String activityName = whatsappTarget.getActivityName();
            if (TextUtils.isEmpty(activityName)) {
                // The removal is made from targets, not from whatsappTargets, so the loop over
                // whatsappTargets is not disturbed.
                targets.remove(whatsappTarget);
                continue;
            }
            for (ResolveInfo info : resolveInfoList) {
                if (info == null || info.activityInfo == null || TextUtils.isEmpty(info.activityInfo.name)) {
                    continue;
                }
                if (activityName.equals(info.activityInfo.name)) {
                    targets.remove(whatsappTarget);
                }
            }
        }
    }
}
