package com.alvatix.premium.share.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alvatix.premium.dialog.AlvatixDialog;

import java.util.ArrayList;
import java.util.List;

import app.download.ShareItem;

/**
 * The share sheet of a link (a page or a video URL): the apps that take text, "copy link",
 * "system share", and the partner app's guide when the link matches its rule. The short link is asked for when the sheet opens; until it comes, a tap waits
 * for it (prepareShareIntent).
 */
public class LinkShareDialogLayoutImpl extends ShareDialogLayoutImpl {

  public LinkShareDialogLayoutImpl(String url, String title, String source) {
    this.linkUrl = url;
    this.title = title;
    this.shareText = title;
    this.shareSource = source;
    this.shareType = ShareType.TYPE_URL;
  }

  @Override public View createView(Context context, AlvatixDialog dialog) {
    View view = super.createView(context, dialog);
    linkTitleTv.setText(getShareViaText(shareType));
    requestShareLink("url", linkUrl, title);
    // The partner app's guide shows above the apps when the link matches its rule.
    new AppGuideImpl().showGuide(view, linkUrl);
    return view;
  }

  /** A link share has no file row. */
  @Override public List<ShareItem> copyLink() {
    return new ArrayList<>();
  }

  @Override public void onApkItemClick(ShareItem item) {
    handleShareTarget(context, item.target);
  }

  @Override public void onLinkItemClick(ShareItem item) {
    if (item != null) {
      handleShareTarget(context, item.target);
    }
  }

  @Override public boolean shareWithIntent(String packageName, String activityName, Intent intent) {
    return prepareShareIntent(intent);
  }
}
