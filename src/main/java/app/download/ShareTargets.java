/*
 * Finds the activities that accept ACTION_SEND for a given MIME type through the PackageManager
 * and drops any that cannot be shown or that belong to this app. It moves preferred packages to
 * the front and wraps the results as ShareTarget lists with a shared copy-link entry inserted.
 * Each list is built on first use and kept in a static field, and it is queried again whenever the
 * stored list is null or empty. The same queries also build ShareItem lists for a fixed set of
 * packages, and a user order is kept through ShareOrderStore. Helpers report share analytics, copy
 * text to the clipboard and attach files to intents.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.share.GenericFileProvider;
import com.alvatix.premium.share.ShareDetailInfo;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl;
import com.wandoujia.base.utils.CollectionUtils;
import com.wandoujia.rpc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Queries share targets and keeps them cached in memory.
 */
public class ShareTargets {
  /**
   * Static caches shared by all callers and filled lazily by the getters. An empty list counts as
   * not cached, so a query that found nothing runs again on the next call.
   */
  private static List<ShareTarget> allTargets;
  private static List<ShareTarget> defaultTargets;
  private static List<ShareTarget> fileTargets;
  private static List<ShareTarget> audioTargets;
  private static List<ShareTarget> videoTargets;
  private static List<ShareTarget> multiTargets;
  /**
   * One shared copy-link entry that is inserted into each built list. getShareTargetsWithoutCopy
   * finds it by identity, so replacing it separates lists built before from lists built after.
   */
  private static ShareTarget copyLinkTarget;

  /**
   * Preferred order for file, APK, audio, video and all-type lists, applied by sortByFilePackages.
   */
  public final static String[] fileSharePackages = {
      "com.whatsapp",
      "com.android.bluetooth",
      "com.mediatek.bluetooth",
      "com.lenovo.anyshare",
      "com.lenovo.anyshare.gps",
      "com.sec.android.app.FileShareClient",
      "com.sec.android.app.FileTransferClient",
      "com.samsung.android.app.FileShareClient",
      "com.dewmobile.kuaiya",
      "com.dewmobile.kuaiya.play",
      "cn.andouya",
      "com.estrongs.android.pop",
      "com.google.android.apps.docs",
      "cn.xender",
      "com.cshare",
      "com.cshare.free",
      "com.dropbox.android",
      "com.forshared",
      "com.flyingottersoftware.mega",
      "nz.mega.android",
      "com.mediafire.android"
  };

  /**
   * Preferred order for the plain-text list built by queryTextTargetsSorted.
   */
  public static final String[] textSharePackages = {
      "com.whatsapp",
      "com.facebook.katana",
      "com.facebook.orca",
      "com.twitter.android",
      "com.android.mms",
      "com.viber.voip",
      "jp.naver.line.android",
      "com.sec.android.app.memo",
      "com.samsung.android.app.memo",
      "com.sec.chaton",
      "com.google.android.gm",
      "com.android.email",
      "com.bsb.hike",
      "com.google.android.apps.plus",
      "com.google.android.talk",
      "com.tencent.mm",
      "org.telegram.messenger",
      "com.evernote",
      "com.tencent.mobileqq",
      "com.tencent.qqlite",
      "com.sina.weibo",
      "com.tumblr",
      "com.google.android.apps.messaging",
      "com.bbm",
  };

  /**
   * The fixed set of packages offered by the media, APK and all-type ShareItem lists.
   */
  public static final String[] bluetoothPackages = {
      "com.whatsapp",
      "com.android.bluetooth",
      "com.mediatek.bluetooth",
  };

  /**
   * The fixed set of packages offered by getTextShareItems before the two extra entries are added.
   */
  public static final String[] mmsPackages = {
      "com.whatsapp",
      "com.android.mms",
      "com.facebook.katana",
      "com.facebook.orca",
  };

  /**
   * Gets all possible text targets, those in {@link #textSharePackages} first in that order.
   */
  private static List<ResolveInfo> queryTextTargetsSorted(Context context){
    // Each pass over a preferred package removes its matches from rawList, so every activity
    // appears once. Matching activities keep their PackageManager order. For example, raw [X, mms,
    // whatsapp] becomes [whatsapp, mms, X], because whatsapp comes first in the array.
    List<ResolveInfo> rawList = queryTextResolveInfos(context, false);
    List<ResolveInfo> sortedList = new ArrayList<ResolveInfo>();
    for(String pkgName : textSharePackages){
      Iterator<ResolveInfo> iterator = rawList.iterator();
      while (iterator.hasNext()){
        ResolveInfo info = iterator.next();
        if(info.activityInfo.packageName.equals(pkgName)){
          sortedList.add(info);
          iterator.remove();
        }
      }
    }
    sortedList.addAll(rawList);
    return sortedList;
  }

  private static List<ResolveInfo> queryAllTargetsSorted(Context context){
    List<ResolveInfo> list = queryAllResolveInfos(context, false);
    return sortByFilePackages(list);
  }

  /**
   * Removes the matched entries from the list passed in, so afterwards the caller's list holds
   * only non-preferred activities. All activities of one preferred package move together, in the
   * order the PackageManager returned them.
   */
  private static List<ResolveInfo> sortByFilePackages(List<ResolveInfo> raw){
    List<ResolveInfo> sortedList = new ArrayList<ResolveInfo>();
    for(String pkgName : fileSharePackages){
      Iterator<ResolveInfo> iterator = raw.iterator();
      while (iterator.hasNext()){
        ResolveInfo info = iterator.next();
        if(info.activityInfo.packageName.equals(pkgName)){
          sortedList.add(info);
          iterator.remove();
        }
      }
    }
    sortedList.addAll(raw);
    return sortedList;
  }

  private static List<ShareTarget> queryApkTargets(Context context){
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("application/vnd.android.package-archive");
    List<ResolveInfo> rawApkTargets = queryResolveInfos(context, intent, false);
    List<ResolveInfo> videoInfos = sortByFilePackages(rawApkTargets);
    return toShareTargets(videoInfos);
  }

  private static List<ShareTarget> queryVideoTargets(Context context){
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("video/*");
    List<ResolveInfo> rawApkTargets = queryResolveInfos(context, intent, false);
    List<ResolveInfo> videoInfos = sortByFilePackages(rawApkTargets);
    return toShareTargets(videoInfos);
  }

  private static List<ShareTarget> queryAudioTargets(Context context){
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("audio/*");
    List<ResolveInfo> rawApkTargets = queryResolveInfos(context, intent, false);
    List<ResolveInfo> audioInfos = sortByFilePackages(rawApkTargets);
    return toShareTargets(audioInfos);
  }

  /**
   * Gets the targets that can receive multiple videos as well as multiple audios.
   * @param context Context
   * @return Intersection of selected audio and video targets.
   */
  private static List<ShareTarget> queryCommonMediaTargets(Context context){
    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    intent.setType("video/*");
    List<ResolveInfo> rawVideoTargets = queryResolveInfos(context, intent, false);
    List<ResolveInfo> videoInfos = sortByFilePackages(rawVideoTargets);
    List<ShareTarget> videoTargets = toShareTargets(videoInfos);

    intent.setType("audio/*");
    List<ResolveInfo> rawAudioTargets = queryResolveInfos(context, intent, false);
    List<ResolveInfo> audioInfos = sortByFilePackages(rawAudioTargets);
    List<ShareTarget> audioTargets = toShareTargets(audioInfos);

    List<ShareTarget> multiTargets = new ArrayList<ShareTarget>(videoTargets.size());

    // Keeps video order and the video-side instance. The break adds each video target at most
    // once, even when several audio targets match it.
    for (ShareTarget video: videoTargets){
      for (ShareTarget audio: audioTargets){
        if (ShareTarget.isSameTarget(video, audio)){
          multiTargets.add(video);
          break;
        }
      }
    }

    return multiTargets;
  }

  public static List<ResolveInfo> queryTextResolveInfos(Context context, boolean includeAlvatix){
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    return queryResolveInfos(context, intent, includeAlvatix);
  }

  public static List<ResolveInfo> queryAllResolveInfos(Context context, boolean includeAlvatix){
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("*/*");
    return queryResolveInfos(context, intent, includeAlvatix);
  }

  private static List<ResolveInfo> queryResolveInfos(Context context, Intent intent, boolean includeAlvatix){
    List<ResolveInfo> activities = new ArrayList<>();
    // A null context or package manager gives an empty list rather than an exception.
    if(context == null || context.getPackageManager() == null){
      return activities;
    }
    List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
    for(ResolveInfo resolve : resolves){
      if (resolve == null || resolve.activityInfo == null ||
          resolve.activityInfo.applicationInfo == null){
        continue;
      }

      // An entry is dropped only when the activity, the resolve result and the application all
      // lack a label resource; one of them is enough to keep it. The icon check below works the
      // same way.
      if (resolve.activityInfo.labelRes == 0 && resolve.labelRes == 0 &&
          resolve.activityInfo.applicationInfo.labelRes == 0){
        continue;
      }

      if (resolve.activityInfo.icon == 0 && resolve.icon == 0 &&
          resolve.activityInfo.applicationInfo.icon == 0){
        continue;
      }

      if(TextUtils.isEmpty(resolve.activityInfo.packageName)){
        continue;
      }

      // The app's own package is excluded unless includeAlvatix is set.
      if(!includeAlvatix && resolve.activityInfo.packageName.equals(context.getPackageName())){
        continue;
      }

      // Drops one specific clipboard activity of that package. Its other share activities stay.
      if(resolve.activityInfo.packageName.equals("com.google.android.apps.docs")
          && resolve.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")){
        continue;
      }

      activities.add(resolve);
    }
    return activities;
  }

  public static List<ShareTarget> getAllShareTargets(){
    return getCachedTargets();
  }

  /**
   * The context is used only when the cache is refilled. Every later call returns the same list
   * object.
   */
  public static List<ShareTarget> getDefaultTargets(Context context){
    if(defaultTargets == null || defaultTargets.isEmpty()){
      defaultTargets = toShareTargets(queryAllTargetsSorted(context));
    }
    return defaultTargets;
  }

  /**
   * Get shareable targets for apk file.
   * @return List of shareable targets
   */
  public static List<ShareTarget> getFileTargets(Context context){
    if(fileTargets == null || fileTargets.isEmpty()){
      fileTargets = queryApkTargets(context);
    }
    return fileTargets;
  }

  /**
   * Get shareable targets for video.
   * @return List of shareable targets
   */
  public static List<ShareTarget> getVideoTargets(Context context){
    if(videoTargets == null || videoTargets.isEmpty()){
      videoTargets = queryVideoTargets(context);
    }
    return videoTargets;
  }

  /**
   * Get shareable targets for audio.
   * @return List of shareable targets
   */
  public static List<ShareTarget> getAudioTargets(Context context){
    if (audioTargets == null || audioTargets.isEmpty()){
      audioTargets = queryAudioTargets(context);
    }
    return audioTargets;
  }

  public static List<ShareTarget> getMultiTargets(Context context){
    if(multiTargets == null || multiTargets.isEmpty()){
      multiTargets = queryCommonMediaTargets(context);
    }
    return multiTargets;
  }

  /**
   * Gets memory cached targets, or a new empty list if none are cached.
   * @return Shareable Targets
   */
  public static List<ShareTarget> getCachedTargets() {
    // Returns the cached list itself when it has entries, so callers who change it change the
    // cache. An empty or missing cache gives a new list, which is never stored.
    return allTargets == null || allTargets.isEmpty() ? new ArrayList<ShareTarget>() : allTargets;
  }

  public static void initAllTargets(Context context){
    // Runs only while allTargets is null or empty, so the copy-link instance is replaced only when
    // this list is rebuilt.
    if(CollectionUtils.isEmpty(allTargets)){
      // A fresh copyLinkTarget for this list; toShareTargets makes one for lists built before.
      copyLinkTarget = new ShareTarget(R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.string.share_copy_url);
      allTargets = toShareTargets(queryTextTargetsSorted(context));
    }
  }

  private static List<ShareTarget> toShareTargets(List<ResolveInfo> raw){
    // Empty input gives an empty list with no copy-link entry. Input with entries always gets one,
    // even if every entry is skipped below.
    if(raw == null || raw.isEmpty()){
      return new ArrayList<>();
    }
    if (copyLinkTarget == null) {
      copyLinkTarget = new ShareTarget(R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.string.share_copy_url);
    }
    List<ShareTarget> shareTargets = new ArrayList<>();
    for (ResolveInfo info : raw) {
      if (info == null || info.activityInfo == null ||
          info.activityInfo.applicationInfo == null){
        continue;
      }
      shareTargets.add(new ShareTarget(0, 0, info));
    }

    // Puts copy link at index min(size, 5). With 7 app targets it becomes the sixth of 8. With 3
    // it is appended as the fourth of 4. With exactly 5, appending also lands it at index 5.
    if(shareTargets.size() > 5){
      shareTargets.add(5, copyLinkTarget);
    } else {
      shareTargets.add(copyLinkTarget);
    }
    return shareTargets;
  }

  /**
   * Null enum arguments are reported as the UNKNOWN constant's name, so the properties are never
   * missing.
   */
  public static void reportShowEvent(String scene, AbsShareDialogLayoutImpl.ShareType shareType, SharePopupFragment.DialogType dialogType){
    new ReportPropertyBuilder()
        .setEventName("Share")
        .setAction("show")
        .setProperty("from", scene)
        .setProperty("share_type", shareType == null ? AbsShareDialogLayoutImpl.ShareType.TYPE_UNKNOWN.name() : shareType.name())
        .setProperty("dialog_type", dialogType == null ? SharePopupFragment.DialogType.DIALOG_TYPE_UNKNOWN.name() : dialogType.name())
        .reportEvent();
  }

  public static void reportShowEventWithExtra(String scene, AbsShareDialogLayoutImpl.ShareType shareType, SharePopupFragment.DialogType dialogType, String extra){
    new ReportPropertyBuilder()
        .setEventName("Share")
        .setAction("show")
        .setProperty("from", scene)
        .setExtra(extra)
        .setProperty("share_type", shareType == null ? AbsShareDialogLayoutImpl.ShareType.TYPE_UNKNOWN.name() : shareType.name())
        .setProperty("dialog_type", dialogType == null ? SharePopupFragment.DialogType.DIALOG_TYPE_UNKNOWN.name() : dialogType.name())
        .reportEvent();
  }

  public static void reportShareResult(String scene, AbsShareDialogLayoutImpl.ShareType share_type, String shareDest, String dialogShareType, ShareDetailInfo info) {
    reportShareEvent(scene, "success", share_type, shareDest, dialogShareType, info);
  }

  public static void reportShareEvent(String scene, String action,
                                      AbsShareDialogLayoutImpl.ShareType share_type, String shareDest,
                                      String dialogType, ShareDetailInfo info) {
    // Empty or null destination and dialog type are reported as "unknown".
    shareDest = TextUtils.isEmpty(shareDest) ? "unknown" : shareDest;
    dialogType = TextUtils.isEmpty(dialogType) ? "unknown" : dialogType;
    ReportProperty builder = new ReportPropertyBuilder();
    builder
        .setEventName("Share")
        .setAction(action)
        .setProperty("from", scene)
        .setProperty("share_type", share_type == null ? AbsShareDialogLayoutImpl.ShareType.TYPE_UNKNOWN.name() : share_type.name())
        .setProperty("position_source", dialogType)
        .setProperty("share_dest", shareDest);
    // These are set after the base properties on the same builder, so a present info replaces
    // position_source with info.positionSource.
    if (info != null) {
      builder.setProperty("content_id", info.contentId)
             .setProperty("snap_list_id", info.snapListId)
             .setProperty("creator_id", info.creatorId)
             .setProperty("category", info.category)
             .setProperty("editor", info.editor)
             .setProperty("title", info.title)
             .setProperty("content_url", info.contentUrl)
             .setProperty("position_source", info.positionSource)
             .setExtra(info.extra);
    }

    AnalyticsManager.getInstance().report(builder);
  }

  /**
   * Sets a text/plain clip labelled "shareMessage" as the primary clip, then shows the copied-URL
   * message.
   */
  public static void copyToClipboard(String text){
    ClipboardManager cm =
        (ClipboardManager) PhoenixApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    String[] clipTypes = new String[]{"text/plain"};
    ClipData.Item clipDataItem = new ClipData.Item(text);
    final ClipData clipData = new ClipData("shareMessage", clipTypes, clipDataItem);
    cm.setPrimaryClip(clipData);
    ShareLayoutInflater.showMessage(R.string.share_url_copied, 1);
  }

  /**
   * Converts the path to a file URI and lets GenericFileProvider put it into EXTRA_STREAM with the
   * given content type.
   */
  public static void attachFile(Context context, Intent intent, String filePath, String contentType) {
    GenericFileProvider.putStreamExtra(
        intent,
        context,
        Uri.fromFile(new File(filePath)),
        Intent.EXTRA_STREAM,
        contentType);
  }

  public static void attachFiles(Context context, Intent intent, List<String> filePaths) {
    ArrayList<Parcelable> uris = new ArrayList<>();
    // Paths whose files do not exist are skipped silently. The rest are turned into content URIs
    // through GenericFileProvider.
    for (String filePath : filePaths) {
      final File imageFile = new File(filePath);
      if(!imageFile.exists()){
        continue;
      }
      final Uri uri = GenericFileProvider.getContentUri(context, Uri.fromFile(imageFile));
      uris.add(uri);
    }

    // When no file exists, the intent is left unchanged: no extra is added and the type is not
    // touched.
    if (uris.size() == 0){
      return;
    }

    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    // Any type set before is replaced, because the attached files may be of mixed types.
    intent.setType("*/*");
  }

  public static List<ShareTarget> getShareTargetsWithoutCopy(Context context) {
    initAllTargets(context);
    List<ShareTarget> result = new ArrayList<>();
    if (CollectionUtils.isEmpty(allTargets)) {
      return result;
    }

    // Compares by identity with the current copyLinkTarget. initAllTargets made that instance for
    // this list, so exactly the copy-link entry is dropped.
    for (ShareTarget item : allTargets) {
      if (item != copyLinkTarget) {
        result.add(item);
      }
    }

    return result;
  }

  public static List<ShareItem> getVideoShareItems(Context context) {
    return buildShareItems(context, "video/*", bluetoothPackages);
  }

  public static List<ShareItem> getAudioShareItems(Context context) {
    return buildShareItems(context, "audio/*", bluetoothPackages);
  }

  public static List<ShareItem> getAllShareItems(Context context) {
    return buildShareItems(context, "*/*", bluetoothPackages);
  }

  public static List<ShareItem> getApkShareItems(Context context) {
    return buildShareItems(context, "application/vnd.android.package-archive", bluetoothPackages);
  }

  public static List<ShareItem> getTextShareItems(Context context) {
    // The two extra entries are always added after the installed packages, copy link first and
    // then system share. Their package names are the pseudo names that the color, icon and label
    // helpers recognise.
    List<ShareItem> shareItems =
        buildShareItems(context, "text/plain", mmsPackages);

    shareItems.add(new ShareItem.Builder()
                       .setPackageName("copy link")
                       .setColor(getColorForPackage("copy link"))
                       .setIcon(getIconForPackage("copy link"))
                       .setLabel(getLabelFor(null, "copy link"))
                       .setTarget(new ShareTarget("copy link", "copy link"))
                       .build());

    shareItems.add(new ShareItem.Builder()
                       .setPackageName("system share")
                       .setColor(getColorForPackage("system share"))
                       .setIcon(getIconForPackage("system share"))
                       .setLabel(getLabelFor(null, "system share"))
                       .setTarget(new ShareTarget("system share", "system share"))
                       .build());

    return shareItems;
  }

  /**
   * Build share-items of a list of pkgNames filtered with contentType
   */
  public static List<ShareItem> buildShareItems(Context context, String contentType, String[] pkgNames) {
    List<ShareItem> items = new ArrayList<>();

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType(contentType);

    List<ResolveInfo> resolveInfos = queryResolveInfos(context, intent, false);

    // Results follow the order of pkgNames, not PackageManager order. The break keeps only the
    // first activity of each package, and packages that are not installed give no item.
    for (String pkg : pkgNames) {
      Iterator<ResolveInfo> iterator = resolveInfos.iterator();
      while (iterator.hasNext()) {
        ResolveInfo resolveInfo = iterator.next();
        if (resolveInfo.activityInfo.packageName.equals(pkg)) {
          items.add(new ShareItem.Builder()
                        .setPackageName(pkg)
                        .setColor(getColorForPackage(pkg))
                        .setIcon(getIconForPackage(pkg))
                        .setLabel(getLabelFor(resolveInfo, pkg))
                        .setTarget(new ShareTarget(0, 0, resolveInfo))
                        .build());
          iterator.remove();
          break;
        }
      }
    }
    return items;
  }

  /**
   * Returns a resolved color value, not a resource id. Names that are empty or not listed get the
   * default share color.
   */
  public static int getColorForPackage(String pkgName) {
    int resId = com.mobiu.downloader.R.color.share_color_default;
    if (!TextUtils.isEmpty(pkgName)) {
      switch (pkgName) {
        case "com.whatsapp":
          resId = com.mobiu.downloader.R.color.share_color_whatsapp;
          break;
        case "com.android.bluetooth":
        case "com.mediatek.bluetooth":
          resId = com.mobiu.downloader.R.color.share_color_bluetooth;
          break;
        case "com.facebook.katana":
        case "com.facebook.orca":
          resId = com.mobiu.downloader.R.color.share_color_facebook;
          break;
        case "com.android.mms":
          resId = com.mobiu.downloader.R.color.share_color_mms;
          break;
        case "system share":
          resId = com.mobiu.downloader.R.color.share_color_system_share;
          break;
        case "copy link":
          resId = com.mobiu.downloader.R.color.share_color_copy_link;
          break;
        default:
          break;
      }
    }
    return PhoenixApplication.getInstance().getResources().getColor(resId);
  }

  /**
   * Returns a drawable resource id, or 0 for names that are empty or not listed.
   */
  public static int getIconForPackage(String pkgName) {
    int resId = 0;
    if (!TextUtils.isEmpty(pkgName)) {
      switch (pkgName) {
        case "com.whatsapp":
          resId = com.mobiu.downloader.R.drawable.ic_share_whatsapp;
          break;
        case "com.android.bluetooth":
        case "com.mediatek.bluetooth":
          resId = com.mobiu.downloader.R.drawable.ic_share_bluetooth;
          break;
        case "com.facebook.katana":
        case "com.facebook.orca":
          resId = com.mobiu.downloader.R.drawable.ic_share_facebook;
          break;
        case "com.android.mms":
          resId = com.mobiu.downloader.R.drawable.ic_share_mms;
          break;
        case "system share":
          resId = com.mobiu.downloader.R.drawable.ic_share_system_share;
          break;
        case "copy link":
          resId = com.mobiu.downloader.R.drawable.ic_share_copy_link;
          break;
        default:
          break;
      }
    }
    return resId;
  }

  /**
   * The two pseudo names map to fixed strings. Otherwise the label is loaded from resolveInfo, and
   * a null resolveInfo with any other name gives "".
   */
  public static String getLabelFor(ResolveInfo resolveInfo, String pkgName) {
    String label = "";
    Context context = PhoenixApplication.getInstance();
    if (!TextUtils.isEmpty(pkgName)) {
      switch (pkgName) {
        case "system share":
          label = context.getResources().getString(R.string.share_by_system);
          break;
        case "copy link":
          label = context.getResources().getString(R.string.share_copy_url);
          break;
        default:
          break;
      }
    }
    if (TextUtils.isEmpty(label) && resolveInfo != null) {
      label = resolveInfo.loadLabel(context.getPackageManager()).toString();
    }
    return label;
  }

  public static List<ShareTarget> getOrderedShareTargets(Context context) {
    initAllTargets(context);

    List<ShareTarget> sourceList = getAllShareTargets();
    List<String> savedOrder = ShareOrderStore.loadSavedOrder();

    Map<String, ShareTarget> pkgMap = new HashMap<>();
    ShareTarget copyLinkTarget = null;
    ShareTarget premiumTarget = null;

    // The copy-link entry is recognised by its label resource and held back for later. Targets
    // without a package name are dropped. If two targets share a package, the map keeps the last
    // one.
    for (ShareTarget target : sourceList) {
      if (target.labelRes == R.string.share_copy_url) {
        copyLinkTarget = target;
        continue;
      }
      String pkgName = target.getPackageName();

      if (TextUtils.isEmpty(pkgName)) continue;

      // The premium package is placed first in the saved order the first time it is seen. Other
      // packages seen for the first time are appended.
      if ("com.alvatix.premium".equals(pkgName)) {
        if (!savedOrder.contains(pkgName)) {
          savedOrder.add(0, pkgName);
        }
        premiumTarget = target;
      } else if (!savedOrder.contains(pkgName)) {
        savedOrder.add(pkgName);
      }
      pkgMap.put(pkgName, target);
    }

    List<ShareTarget> targetList = new ArrayList<>();
    List<String> updatedSavedOrder = new ArrayList<>();

    // Builds the list in saved order and keeps only packages that are still installed. The order
    // saved afterwards drops uninstalled names.
    for (String pkgName : savedOrder) {
      ShareTarget target = pkgMap.get(pkgName);
      if (target != null) {
        targetList.add(target);
        updatedSavedOrder.add(pkgName);
      }
    }

    // Move the own app's target up to position 2 if it is further back, and update the saved order.
    if (premiumTarget != null && targetList.indexOf(premiumTarget) > 2) {
      targetList.remove(premiumTarget);
      targetList.add(2, premiumTarget);
      updatedSavedOrder.remove("com.alvatix.premium");
      updatedSavedOrder.add(2, "com.alvatix.premium");
    }

    ShareOrderStore.saveOrder(updatedSavedOrder);

    // Continuing that example, the list has 5 entries, more than 4, so copy link is inserted at
    // index 4: [a, b, p, c, copy, d]. With 4 or fewer entries it is appended.
    if (copyLinkTarget != null) {
      if (targetList.size() > 4) {
        targetList.add(4, copyLinkTarget);
      } else {
        targetList.add(copyLinkTarget);
      }
    }

    return targetList;
  }

}
