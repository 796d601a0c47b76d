/*
 * Base for share dialogs: it requests a short share link, offers the share targets, and reports
 * each completed share. createView must run first, because it creates the link API that
 * sendLinkRequest uses and subscribes to bus events that can dismiss the dialog. A chosen target
 * goes through handleShareTarget to copying the link, the system chooser, or shareToApp, which
 * asks the subclass's shareWithIntent to fill the intent. When prepareShareIntent finds no short
 * link yet, the chosen target is remembered, and the link request's completion or error retries it
 * through sendPendingShare. onDismiss sends the close event and cancels both subscriptions.
 */
package com.alvatix.premium.share.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.share.ShareDetailInfo;
import com.alvatix.premium.share.request.SharelinkResponse;
import com.alvatix.premium.views.CommonPopupView;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.utils.TextUtil;
import com.wandoujia.rpc.R;

import app.download.ShareLayoutInflater;
import app.download.DialogDelegate;
import app.download.ShareTarget;
import app.download.ShareTargets;
import app.download.ShareLinkApiImpl;
import app.download.ShareLinkApi;
import app.download.UrlUtil2;
import app.download.ShareRequestUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public abstract class AbsShareDialogLayoutImpl implements DialogDelegate {
  /**
   * Built from the application's package name when the class loads; all three public URL constants
   * share this value.
   */
  private static final String playStoreUrl =
      "https://play.google.com/store/apps/details?id=" + PhoenixApplication.getInstance().getPackageName();
  public static final String defaultShareUrl = playStoreUrl;
  public static final String defaultLinkUrl = playStoreUrl;
  public static final String fallbackUrl = playStoreUrl;

  protected Context context;
  protected AlvatixDialog dialog;
  protected CommonPopupView.PopupListener dismissListener;

  protected String filePath;
  protected String shortUrl;
  protected String linkKey;
  protected String shareMessage;
  /**
   * Recorded by shareToApp so sendPendingShare can retry the same target once the link arrives;
   * prepareShareIntent clears it and pendingClassName when it succeeds.
   */
  private String pendingPackage;
  private String pendingClassName;
  /**
   * Set by prepareShareIntent when the short link was still missing; sendPendingShare retries only
   * while this is true.
   */
  protected boolean waitingForLink = false;
  protected int shareFlags;
  protected String shareText;
  protected String linkUrl;
  protected String imageUrl;

  protected String title;
  protected String subtitle;
  protected String duration;
  protected String sourceTag;
  /** The request to get the short share link. */
  protected Subscription linkSubscription;

  private ShareLinkApi shareApi;
  /** Subscription to application events while the dialog is shown. */
  private Subscription busSubscription;

  public String shareSource;
  public ShareType shareType = ShareType.TYPE_UNKNOWN;
  public ShareDetailInfo shareDetailInfo;

  @Override
  public View createView(final Context context, final AlvatixDialog dialog) {
    // Sends 1066 when the dialog opens; onDismiss sends 1067 as the matching close event.
    RxBus.getInstance().send(1066);
    // subscribeToEvents drops any earlier bus subscription first, so repeated calls do not stack
    // listeners.
    subscribeToEvents();

    shareApi = new ShareLinkApiImpl();
    // dismissListener is read when the dialog closes, not now, so it may be assigned after
    // createView.
    dialog.setOnDismissListener(
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            if (dismissListener != null) {
              dismissListener.onPopupDismissed();
            }
          }
        });
    return null;
  }

  @Override
  public void onDismiss() {
    RxBus.getInstance().send(1067);
    unsubscribeEvents();
    // Cancelling the link request also stops its callbacks, so a share still waiting for the link
    // is never sent.
    if (linkSubscription != null && !linkSubscription.isUnsubscribed()) {
      linkSubscription.unsubscribe();
    }
  }

  /** Dismisses the dialog. */
  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Falls back to the application context when context is null. TYPE_BATCH_FILE yields an empty
   * title, and TYPE_UNKNOWN falls to the generic text.
   */
  public String getShareViaText(ShareType shareType) {
    Context usedContext = context != null ? context : PhoenixApplication.getAppContext();
    String text;
    switch (shareType) {
      case TYPE_AUDIO:
        text = usedContext.getString(R.string.share_audio_via);
        break;
      case TYPE_VIDEO:
        text = usedContext.getString(R.string.share_video_via);
        break;
      case TYPE_ALVATIX:
        text = usedContext.getString(R.string.share_alvatix_via);
        break;
      case TYPE_CREATOR:
        text = usedContext.getString(R.string.share_creator_via);
        break;
      case TYPE_CHANNEL_LIST:
        text = usedContext.getString(R.string.share_list_via);
        break;
      case TYPE_URL:
      case TYPE_BATCH_URL:
        text = usedContext.getString(R.string.share_link_via);
        break;
      case TYPE_BATCH_FILE:
        text = "";
        break;
      default:
        text = usedContext.getString(R.string.share_via);
    }
    return text;
  }

  /**
   * A target that resolves to no package or activity is treated as a built-in action named by its
   * package name, "copy link" or "system share"; any other unresolved target is ignored. The
   * dialog closes only when shareToApp reports success.
   */
  public void handleShareTarget(Context context, ShareTarget target) {
    if (target == null || context == null) {
      return;
    }
    String packageName = target.resolvePackageName(context.getPackageManager());
    String activity = target.resolveActivityName(context.getPackageManager());
    if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activity)) {
      if (TextUtils.equals("copy link", target.getPackageName())) {
        copyLink();
      } else if (TextUtils.equals("system share", target.getPackageName())) {
        shareBySystem();
      }
    } else if (shareToApp(packageName, activity)) {
      dismiss();
    }
  }

  protected void shareBySystem() {
    // The system's chooser gets the share text with the short link (or, before it comes, the long
    // one).
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    // The link used is shortUrl if set, else linkUrl, else fallbackUrl.
    intent.putExtra(Intent.EXTRA_TEXT, buildShareText(getShareText(), getShareFromLabel(),
        !TextUtils.isEmpty(shortUrl) ? shortUrl : !TextUtils.isEmpty(linkUrl) ? linkUrl : fallbackUrl));
    NavigationManager.safeStartActivity(context, Intent.createChooser(intent, getShareViaText(shareType)));
    // linkKey ("video_id:" plus the name) is preferred, otherwise an id parsed from shortUrl with
    // shortUrl as its default. The report always uses TYPE_URL here, whatever shareType is.
    String itemId =
        !TextUtils.isEmpty(linkKey) ? linkKey : UrlUtil2.parseId(shortUrl, shortUrl);
    ShareTargets.reportShareResult(
        shareSource, ShareType.TYPE_URL, "system share", itemId, shareDetailInfo);
    dismiss();
  }

  private void copyLink() {
    // Before the link arrives this only shows a toast and keeps the dialog open; no pending state
    // is stored, so the user must tap again.
    if (TextUtils.isEmpty(shortUrl)) {
      ShareLayoutInflater.showToast(R.string.share_toast_processing, Toast.LENGTH_SHORT);
    } else {
      // Changes the field, so shares made later from this dialog are also reported as TYPE_URL.
      shareType = ShareType.TYPE_URL;
      ShareTargets.copyToClipboard(shortUrl);
      String itemId =
          !TextUtils.isEmpty(linkKey) ? linkKey : UrlUtil2.parseId(shortUrl, shortUrl);
      ShareTargets.reportShareResult(shareSource, shareType, "copy link", itemId, shareDetailInfo);
      dismiss();
    }
  }

  /** @return Whether to dismiss the popup window. */
  private boolean shareToApp(String packageName, String activityName) {
    // A null context also ends here. The toast always names 25 MB, the minimum checkStorage
    // requires, even when a larger file caused the failure.
    if (context == null || !checkStorage()) {
      Context context = PhoenixApplication.getAppContext();
      Toast.makeText(
              context,
              context.getString(
                  R.string.no_enough_space_with_size, TextUtil.formatSizeInfo((long) (25.0 * 1024 * 1024))),
              Toast.LENGTH_SHORT)
          .show();
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setPackage(packageName);
    intent.setClassName(packageName, activityName);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Recorded before shareWithIntent runs, so a subclass that defers through prepareShareIntent
    // leaves a target for sendPendingShare to retry.
    pendingPackage = packageName;
    pendingClassName = activityName;
    // A false result leaves the dialog open and skips both the launch and the report.
    if (!shareWithIntent(packageName, activityName, intent)) {
      return false;
    }

    String itemName = null;
    if (shareType == ShareType.TYPE_VIDEO
        || shareType == ShareType.TYPE_AUDIO) {
      itemName = FileUtil.getFileName(filePath);
      // Text is added only when there is a message and the subclass did not already mark the
      // intent as text/plain, which prepareShareIntent does after filling the text.
      if (!TextUtils.isEmpty(getShareMessage())
          && !TextUtils.equals("text/plain", intent.getType())) {
        // fallback link - play store
        String link = shortUrl;
        if (TextUtils.isEmpty(link)) {
          link = fallbackUrl;
        }
        String previousText = getShareText();
        String from = getShareFromLabel();
        String shareContent = buildShareText(previousText, from, link);
        if (!TextUtils.isEmpty(shareContent)) {
          intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        } else {
          intent.putExtra(Intent.EXTRA_TEXT, getShareMessage());
        }
      }
    } else if (shareType == ShareType.TYPE_ALVATIX) {
      itemName = "AlvaTix";
    } else if (shareType == ShareType.TYPE_URL
        || shareType == ShareType.TYPE_BATCH_URL
        || shareType == ShareType.TYPE_CHANNEL_LIST
        || shareType == ShareType.TYPE_BATCH_FILE
        || shareType == ShareType.TYPE_UNKNOWN) {
      // Link-type shares are reported by the same id rule as the system share: linkKey, else the
      // id parsed from shortUrl.
      itemName = !TextUtils.isEmpty(linkKey) ? linkKey : UrlUtil2.parseId(shortUrl, shortUrl);
    }

    // Any text/plain share except a batch URL is reported as TYPE_URL; the field keeps this value
    // for later shares.
    if (!TextUtils.isEmpty(intent.getType())
        && intent.getType().equals("text/plain")
        && ShareType.TYPE_BATCH_URL != shareType) {
      shareType = ShareType.TYPE_URL;
    }
    NavigationManager.safeStartActivity(context, intent);
    ShareTargets.reportShareResult(shareSource, shareType, packageName, itemName, shareDetailInfo);
    return true;
  }

  /**
   * Audio and video need internal space of at least the file size, with a 25 MB floor: a 10 MB
   * file asks for 25 MB, a 40 MB file asks for 40 MB. TYPE_ALVATIX needs 25 MB of external space,
   * and every other type passes.
   */
  private boolean checkStorage() {
    switch (shareType) {
      case TYPE_AUDIO:
      case TYPE_VIDEO:
        return SystemUtil.checkAvailableInternalStorage(
            Math.max(FileUtil.getFileSize(filePath), 25 * 1024 * 1024));
      case TYPE_ALVATIX:
        return SystemUtil.checkAvailableExternalStorage(25 * 1024 * 1024);
      default:
        return true;
    }
  }

  /**
   * Joins the three parts with line breaks, shortening the header so that the text stays within
   * 1024 characters where possible.
   */
  public static String buildShareText(String header, String content, String boot) {
    StringBuilder mmsBuilder = new StringBuilder();
    // Nulls become empty strings, so the result always contains both line breaks.
    header = TextUtils.isEmpty(header) ? "" : header;
    content = TextUtils.isEmpty(content) ? "" : content;
    boot = TextUtils.isEmpty(boot) ? "" : boot;
    mmsBuilder.append(header).append("\n").append(content).append("\n").append(boot);
    // Example: a 1100-character header, a 20-character content and a 30-character boot give 1152
    // characters, so len is 128 and the header is cut to 972, giving exactly 1024. If the header
    // is no longer than the excess, the text is left over the limit.
    int len = mmsBuilder.length() - 1024;
    if (len > 0 && header.length() > len) {
      mmsBuilder = new StringBuilder(header.substring(0, header.length() - len));
      mmsBuilder.append("\n").append(content).append("\n").append(boot);
    }
    return mmsBuilder.toString();
  }

  /**
   * Adds the share text to the intent.
   *
   * @param intent the intent to send to the target app
   * @return true if the intent is ready to send, false while the short link is not ready or the
   *     activity is gone
   */
  protected boolean prepareShareIntent(Intent intent) {
    // Returning false here makes shareToApp return false while keeping the pending target, so the
    // link callbacks can retry this share.
    if (TextUtils.isEmpty(shortUrl)) {
      ShareLayoutInflater.showToast(R.string.share_toast_processing, Toast.LENGTH_SHORT);
      waitingForLink = true;
      return false;
    }
    // Cleared before the activity check, so a share whose activity is gone is dropped rather than
    // retried.
    pendingClassName = null;
    pendingPackage = null;
    waitingForLink = false;
    // On this path the intent is left unfilled and no share is made.
    if (!SystemUtil.isActivityValid(context)) {
      return false;
    }
    String shareFrom = getShareFromLabel();
    String message =
        AbsShareDialogLayoutImpl.buildShareText(getShareText(), shareFrom, shortUrl);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, message);
    return true;
  }

  /**
   * Prefers the server message and falls back to shareText; getShareText below has the opposite
   * preference.
   */
  public String getShareMessage() {
    return TextUtils.isEmpty(shareMessage) ? shareText : shareMessage;
  }

  public String getShareText() {
    return TextUtils.isEmpty(shareText) ? shareMessage : shareText;
  }

  /**
   * Needs a non-null context.
   */
  public String getShareFromLabel() {
    return context.getString(R.string.share_from_alvatix);
  }

  protected void requestShareLink(String id, String type, String title) {
    // Uses the imageUrl field and flags of -1, and passes no name, so linkKey becomes null.
    fetchShareLink(id, type, imageUrl, -1, title, null, null, null, null);
  }

  protected void fetchShareLink(
      String id,
      String type,
      String previewImageUrl,
      int shareFlags,
      String title,
      String name,
      String channelId,
      String channelName,
      String channelThumbnailUrl) {
    // Only one request is made while a short link exists; later calls also leave shareDetailInfo
    // unchanged.
    if (!TextUtils.isEmpty(shortUrl)) {
      return;
    }
    // The request is asynchronous, so the share details are set before its callbacks can run.
    sendLinkRequest(
        id, type, previewImageUrl, shareFlags, title, name, channelId, channelName);
    updateShareDetail(name, type, previewImageUrl, channelThumbnailUrl, title, channelName);
  }

  /** Send the share link request to the server to get a short share link. */
  private void sendLinkRequest(
      final String id,
      final String type,
      String previewImageUrl,
      int shareFlags,
      String title,
      String name,
      String channelId,
      String channelName) {
    String requestUrl = ShareRequestUtil.getRequestUrl(context);
    // Set or cleared on every request, so it always matches the latest name.
    linkKey = !TextUtils.isEmpty(name) ? ("video_id:" + name) : null;
    linkSubscription =
        shareApi
            .getShareLink(
                requestUrl,
                id,
                type,
                title,
                shareFlags,
                previewImageUrl,
                name,
                channelId,
                channelName)
            .subscribe(
                new Subscriber<SharelinkResponse>() {
                  @Override
                  public void onCompleted() {
                    // Completion resends a waiting share; so does the error path, with the long
                    // link.
                    sendPendingShare();
                  }

                  @Override
                  public void onError(Throwable e) {
                    ProductionEnv.throwExceptForDebugging(e);
                    // On failure the type argument serves as the link value, or fallbackUrl when
                    // type is empty.
                    shortUrl = TextUtils.isEmpty(type) ? fallbackUrl : type;
                    sendPendingShare();
                  }

                  @Override
                  public void onNext(SharelinkResponse sharelinkResponse) {
                    // Without a shortened link, keep the current one or use the given value.
                    shortUrl =
                        TextUtils.isEmpty(sharelinkResponse.shortenUrl)
                            ? (TextUtils.isEmpty(shortUrl) ? type : shortUrl)
                            : sharelinkResponse.shortenUrl;
                    // Fall back to the default link
                    if (TextUtils.isEmpty(shortUrl)) {
                      shortUrl = fallbackUrl;
                    }
                    // Replaces shareMessage only with a non-empty message, so getShareMessage
                    // prefers the server text from then on.
                    applyResponseMessage(sharelinkResponse);
                  }
                });
  }

  /**
   * title and duration come from the instance fields, while the title argument goes to shareTitle.
   */
  protected void updateShareDetail(
      String name,
      String type,
      String previewImageUrl,
      String channelThumbnailUrl,
      String title,
      String channelName) {
    shareDetailInfo = new ShareDetailInfo();
    shareDetailInfo.videoId = name;
    shareDetailInfo.title = this.title;
    shareDetailInfo.duration = duration;
    shareDetailInfo.previewImageUrl = previewImageUrl;
    shareDetailInfo.channelThumbnailUrl = channelThumbnailUrl;
    shareDetailInfo.shareTitle = title;
    shareDetailInfo.type = type;
    shareDetailInfo.channelName = channelName;
  }

  private void applyResponseMessage(SharelinkResponse response) {
    if (!TextUtils.isEmpty(response.message)) {
      shareMessage = response.message;
    }
  }

  /** Send the delayed share request. */
  protected void sendPendingShare() {
    // Runs after both completion and error; a no-op unless a share was deferred with a complete
    // target. Once shortUrl is set, the retried prepareShareIntent succeeds and clears the pending
    // state.
    if (!waitingForLink
        || TextUtils.isEmpty(pendingPackage)
        || TextUtils.isEmpty(pendingClassName)) {
      return;
    }
    shareToApp(pendingPackage, pendingClassName);
  }

  /** Subscribe the application event for the dialog lifecycle. */
  private void subscribeToEvents() {
    unsubscribeEvents();
    busSubscription =
        RxBus.getInstance()
            .filter(1100)
            .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
            .subscribe(
                new Action1<RxBus.Event>() {
                  @Override
                  public void call(RxBus.Event event) {
                    // Dismisses only for event 1100 whose obj1 is a Long of at least 10 * 60 *
                    // 1000 = 600000; events arrive on the main thread.
                    if (event == null
                        || event.what != 1100
                        || !(event.obj1 instanceof Long)
                        || ((Long) event.obj1) < 10 * 60 * 1000) {
                      return;
                    }
                    dismiss();
                  }
                },
                new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                    // Bus errors are wrapped in IllegalStateException and passed to
                    // ProductionEnv.throwExceptForDebugging; they do not dismiss the dialog.
                    ProductionEnv.throwExceptForDebugging(new IllegalStateException(throwable));
                  }
                });
  }

  private void unsubscribeEvents() {
    if (busSubscription != null && !busSubscription.isUnsubscribed()) {
      busSubscription.unsubscribe();
    }
  }

  /**
   * Subclass hook that fills the intent for the chosen app; returning false aborts the share, as
   * prepareShareIntent does while the link is missing.
   */
  public abstract boolean shareWithIntent(String packageName, String activityName, Intent intent);

  /**
   * Each constant carries a fixed numeric id, 0 through 8, exposed by the id field and id().
   */
  public enum ShareType {
    TYPE_UNKNOWN(0),
    TYPE_ALVATIX(1),
    TYPE_VIDEO(2),
    TYPE_AUDIO(3),
    TYPE_CHANNEL_LIST(4),
    TYPE_URL(5),
    TYPE_CREATOR(6),
    TYPE_BATCH_FILE(7),
    TYPE_BATCH_URL(8);

    public int id;

    ShareType(int id) {
      this.id = id;
    }

    public int id() {
      return id;
    }
  }
}
