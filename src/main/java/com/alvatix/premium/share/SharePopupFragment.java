package com.alvatix.premium.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.share.request.SharelinkResponse;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl.ShareType;
import com.alvatix.premium.share.view.AppGuideImpl;
import com.alvatix.premium.share.fragment.ShareLocalMediaWithoutUrlPopup;
import com.alvatix.premium.share.fragment.ShareNetworkMediaPopup;
import com.alvatix.premium.share.view.itemview.SysShareItemView;
import com.alvatix.premium.views.PopupFragment;
import com.alvatix.util.ProductionEnv;
import com.mobiu.downloader.R;

import java.util.ArrayList;
import java.util.List;

import app.download.PopupHelper;
import app.download.ShareLayoutInflater;
import app.download.ShareLinkApiImpl;
import app.download.ShareRequestUtil;
import app.download.ShareTarget;
import app.download.ShareTargetGroup;
import app.download.ShareTargets;
import rx.Subscription;
import rx.functions.Action1;

/**
 * A share popup: a header about what is shared (createContentView) over the list of apps that take
 * it. A tap on an app builds ACTION_SEND for it; the subclass fills it (startShareIntent) and the
 * popup sends it and closes. setupShare asks the app server for the short link that the text
 * carries; until it comes, and offline, the long link is used.
 */
public abstract class SharePopupFragment extends PopupFragment {

    /** The kind of sheet, for the share report. */
    public enum DialogType {
        DIALOG_TYPE_UNKNOWN,
        DIALOG_TYPE_SHEET,
        DIALOG_TYPE_SYSTEM,
        DIALOG_TYPE_POPUP
    }

    protected String localFilePath;
    protected String url;
    protected String title;
    protected String thumbnail;
    protected int durationMs;
    protected String durationStr;
    protected String entrance;
    protected View contentView;
    protected ShareType shareType = ShareType.TYPE_UNKNOWN;
    protected ShareDetailInfo shareDetailInfo;
    protected String listId;
    protected String authorId;
    protected String extraData;

    private String shareLink;
    private Subscription linkSubscription;
    private final List<ShareTarget> targets = new ArrayList<>();
    private BaseAdapter adapter;

    /** Fills the intent for the chosen app; false keeps it from being sent. */
    protected abstract boolean startShareIntent(String channelName, String thirdSubChannelName, Intent shareIntent);

    /** The header above the apps; it holds the tooltip anchor (R.id.a8a). */
    protected View createContentView(ListView listView) {
        return ShareLayoutInflater.inflate(listView, R.layout.share_popup_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.share_popup, container, false);
        contentView = createContentView(listView);
        listView.addHeaderView(contentView, null, false);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return targets.size();
            }

            @Override
            public ShareTarget getItem(int position) {
                return targets.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SysShareItemView view = convertView instanceof SysShareItemView
                        ? (SysShareItemView) convertView : new SysShareItemView(parent.getContext());
                view.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.bind(getItem(position), new SysShareItemView.OnSysItemClickListener() {
                    @Override
                    public void onItemClick(ShareTarget shareTarget) {
                        if (shareTarget != null) {
                            onTargetClicked(shareTarget);
                        }
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The partner app's guide shows in the header when the shared link matches its rule.
        if (!TextUtils.isEmpty(url) && contentView.findViewById(R.id.vp) != null) {
            new AppGuideImpl().showGuide(contentView, url);
        }
        if (targets.isEmpty()) {
            String mime = shareType == ShareType.TYPE_VIDEO ? "video/*"
                    : shareType == ShareType.TYPE_AUDIO ? "audio/*" : "text/plain";
            onTargetsResolved(new ShareTargetGroup("", mime).targets);
        }
    }

    /** Shows these apps; the list may be changed by the caller afterwards. */
    protected void onTargetsResolved(List<ShareTarget> resolved) {
        targets.clear();
        if (resolved != null) {
            for (ShareTarget target : resolved) {
                if (target != null && !TextUtils.isEmpty(target.getPackageName())) {
                    targets.add(target);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onTargetClicked(ShareTarget target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(target.getPackageName(), target.getActivityName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (startShareIntent(target.getPackageName(), target.getActivityName(), intent)) {
            NavigationManager.safeStartActivity(getActivity(), intent);
            ShareTargets.reportShareResult(entrance, shareType, target.getPackageName(), "popup", shareDetailInfo);
            dismissPopup();
        }
    }

    /** Asks for the short link of url; the answer replaces the long link in the share text. */
    protected void setupShare(String linkType, String url, String title, int durationMs, String entrance,
                              String videoId, String feedSourceId, String specialId, String extraData) {
        shareDetailInfo = new ShareDetailInfo();
        shareDetailInfo.videoId = videoId;
        shareDetailInfo.title = title;
        shareDetailInfo.type = linkType;
        shareDetailInfo.contentUrl = url;
        shareDetailInfo.positionSource = entrance;
        shareDetailInfo.snapListId = specialId;
        shareDetailInfo.contentId = feedSourceId;
        shareDetailInfo.extra = extraData;
        if (TextUtils.isEmpty(url) || getContext() == null) {
            return;
        }
        linkSubscription = new ShareLinkApiImpl()
                .getShareLink(ShareRequestUtil.getRequestUrl(getContext()), linkType, url, title,
                        durationMs / 1000, thumbnail, videoId, null, null)
                .subscribe(new Action1<SharelinkResponse>() {
                    @Override
                    public void call(SharelinkResponse response) {
                        shareLink = response.shortenUrl;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProductionEnv.printStacktrace(throwable);
                    }
                });
    }

    /** The short link, or the long one until (or unless) it comes. */
    public String getShareLink() {
        return TextUtils.isEmpty(shareLink) ? url : shareLink;
    }

    /** Puts the share text (title, "from" line, link) in the intent. */
    protected boolean shareWithIntent(Intent intent) {
        if (getActivity() == null) {
            return false;
        }
        String link = getShareLink();
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(title,
                getString(com.wandoujia.rpc.R.string.share_from_alvatix),
                TextUtils.isEmpty(link) ? AbsShareDialogLayoutImpl.fallbackUrl : link));
        return true;
    }

    protected String getShareTypeName(ShareType type) {
        int res;
        switch (type) {
            case TYPE_AUDIO:
                res = com.wandoujia.rpc.R.string.share_type_audio;
                break;
            case TYPE_VIDEO:
                res = com.wandoujia.rpc.R.string.share_type_video;
                break;
            default:
                res = com.wandoujia.rpc.R.string.share_type_link;
                break;
        }
        return getContext() == null ? "" : getString(res);
    }

    /** Adds a part, " | " between parts; an empty part adds nothing. */
    protected StringBuilder appendSubtitlePart(StringBuilder builder, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(part);
        }
        return builder;
    }

    @Override
    public void onDestroy() {
        if (linkSubscription != null) {
            linkSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /** Shows the share popup of a link (its title, length and thumbnail extracted); from names the place that opened it. */
    public static void showDialog(Activity activity, String url, String title, String from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareTargets.reportShowEvent(from, ShareType.TYPE_URL, DialogType.DIALOG_TYPE_POPUP);
        ShareNetworkMediaPopup popup = new ShareNetworkMediaPopup();
        popup.setupExtractShare(url, title, from);
        PopupHelper.show(activity, popup, "share");
    }

    /** Shows the share popup of a file on the device (type TYPE_AUDIO or TYPE_VIDEO); url is where it came from, if known. */
    public static void showLocalMedia(Activity activity, String filePath, String url, String title,
                                      ShareType type, int durationMs, String from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareTargets.reportShowEvent(from, type, DialogType.DIALOG_TYPE_POPUP);
        ShareLocalMediaWithoutUrlPopup popup = new ShareLocalMediaWithoutUrlPopup();
        popup.localFilePath = filePath;
        popup.url = url;
        popup.title = title;
        popup.shareType = type;
        popup.durationMs = durationMs;
        popup.entrance = from;
        PopupHelper.show(activity, popup, "share");
    }

    /** The text of a share: the title, the "from" line and the link, on three lines. */
    public static String buildShareText(String title, String from, String link) {
        return AbsShareDialogLayoutImpl.buildShareText(title, from, link);
    }
}
