/*
 * Static helpers that append action-sheet entries to a caller's list, each pairing a label with
 * the click listener that performs it. Most of them check their input, such as an empty path, a
 * missing detail or a URL that cannot be downloaded, and add nothing in that case. The ForItem
 * variants unpack a MediaItem's detail and delegate. addPlayAsMusicButtonById is the only one that
 * looks data up, and it blocks on the data manager before adding anything.
 */
package app.download;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.phoenix.view.button.SubActionButton;
import com.alvatix.media.model.DefaultPlaylist;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public final class SubActionButtonFactory {

  public static void addViewInfoButton(
      Context context, List<SubActionButton.ActionItem> result, String url) {
    // The entry is added only for a downloadable URL. The action is bound to the activity found
    // from the context and tagged "menu".
    if (DownloadAction.isDownloadable(url)) {
      result.add(new SubActionButton.ActionItem(context.getString(R.string.view_music_info),
        new DownloadAction(SystemUtil.getActivityFromContext(context), url, "menu")));
    }
  }

  public static void addViewInfoButtonForItem(
      Context context, List<SubActionButton.ActionItem> result, MediaItem item) {
    MediaDetail detail = item.getDetail();
    if (detail != null) {
      // The detail's file path is passed where addViewInfoButton expects a URL.
      addViewInfoButton(context, result, detail.getFilePath());
    }
  }

  public static void addDeleteButton(
      Context context, List<SubActionButton.ActionItem> result, long id, String path) {
    if (!TextUtils.isEmpty(path)) {
      // This is the same as addDeleteFileButton except for the label and a final argument of 2
      // instead of 1.
      result.add(new SubActionButton.ActionItem(context.getString(R.string.delete),
        new DeleteClickListener(context, id, path, 2)));
    }
  }

  public static void addDeleteFileButton(
      Context context, List<SubActionButton.ActionItem> result, long id, String path) {
    if (!TextUtils.isEmpty(path)) {
      result.add(new SubActionButton.ActionItem(context.getString(R.string.delete_file),
        new DeleteClickListener(context, id, path, 1)));
    }
  }

  public static void addDeleteFileButtonForItem(
      Context context, List<SubActionButton.ActionItem> result, MediaItem item) {
    MediaDetail detail = item.getDetail();
    if (detail != null) {
      // Passes the detail's id and file path; an empty file path adds nothing.
      addDeleteFileButton(context, result, detail.getId(), detail.getFilePath());
    }
  }

  public static void addLocationButton(
      Context context, List<SubActionButton.ActionItem> result, String filePath) {
    if (!TextUtils.isEmpty(filePath)) {
      result.add(new SubActionButton.ActionItem(context.getString(R.string.location),
        new LocationClickListener(context, filePath)));
    }
  }

  public static void addPrivacyButton(
      Context context, List<SubActionButton.ActionItem> result, final String filePath) {
    // The label shows the file's privacy state as it is when the button is built: secret when the
    // file is in the secret directory, common otherwise.
    String currentPrivacy =
        SecretFileUtil.isInSecretDir(filePath)
            ? context.getString(R.string.secret)
            : context.getString(R.string.common);
    // Unlike most helpers here, this one adds the entry for any path, empty or not.
    result.add(
          new SubActionButton.ActionItem(currentPrivacy, new PrivacyClickListener(filePath)));
  }

  public static void addAddToPlaylistButton(
      Context context, List<SubActionButton.ActionItem> result, String filePath, String title) {
    if (!TextUtils.isEmpty(filePath)) {
      result.add(new SubActionButton.ActionItem(context.getString(R.string.add_to_playlist),
        new AddToPlaylistClickListener(filePath, title)));
    }
  }

  public static void addPlayAsMusicButton(Context context,
      List<SubActionButton.ActionItem> result,
      MediaItem item) {
    // Uses the item's path, not its detail's file path.
    result.add(new SubActionButton.ActionItem(context.getString(R.string.play_as_music),
      new PlayAsMusicClickListener(item.getPath())));
  }

  public static void addPlayAsMusicButtonById(Context context,
      List<SubActionButton.ActionItem> result, final String id) {
    final DataManager dataManager = getDownloadComponent(context);
    // blockingGet waits on the calling thread while the detail is found by id and then matched to
    // its item in the all-videos playlist.
    MediaItem mediaItem = RxUtil.blockingGet(dataManager.findDetail(id)
      .flatMap(new Func1<MediaDetail, Observable<MediaItem>>() {
          @Override
          public Observable<MediaItem> call(MediaDetail mediaDetail) {
              return dataManager.findItem(DefaultPlaylist.ALL_VIDEOS.getPlaylist().getId(), mediaDetail);
          }
      }));
    // A null lookup result adds no button.
    if (mediaItem != null) {
        addPlayAsMusicButton(context, result, mediaItem);
    }
  }

  /**
   * Passes the detail's file path and source, whereas addAddToPlaylistButton passes a file path
   * and a title.
   */
  public static void addAddToPlaylistButtonForItem(
      Context context, List<SubActionButton.ActionItem> result, MediaItem item, String source) {
    MediaDetail detail = item.getDetail();
    if (detail != null) {
        // This variant does no emptiness check on the file path, unlike addAddToPlaylistButton.
        result.add(new SubActionButton.ActionItem(context.getString(R.string.add_to_playlist),
                new AddToPlaylistClickListener(detail.getFilePath(), source)));
    }
  }

  public static void addRemoveFromPlaylistButton(Context context,
                                                 List<SubActionButton.ActionItem> result,
                                                 MediaItem item) {
      result.add(new SubActionButton.ActionItem(context.getString(R.string.remove_from_playlist),
              new RemoveFromPlaylistClickListener(item)));
  }

  public static void addGoToWebsiteButton(
      Context context, List<SubActionButton.ActionItem> result, String websiteUrl, String websiteName,
      String from) {
    // A website entry needs both a URL and a name; the from value is attached as the referrer.
    if (!TextUtils.isEmpty(websiteUrl) && !TextUtils.isEmpty(websiteName)) {
      result.add(new SubActionButton.ActionItem(
          context.getString(R.string.video_go_to_website_first_uppercase),
          new WebsiteClickListener(context, websiteName, websiteUrl)
              .withReferrer(from)));
    }
  }

  public static void addGoToWebsiteButtonForItem(
      Context context, List<SubActionButton.ActionItem> result, MediaItem item, String from) {
    MediaDetail detail = item.getDetail();
    if (detail != null) {
      addGoToWebsiteButton(context, result, detail.getWebsiteUrl(),
        detail.getWebsiteName(), from);
    }
  }

  public static void addDownloadOtherResolutionButton(Context context,
      FragmentManager fragmentManager, List<SubActionButton.ActionItem> result, String url,
      String from, String selectedResulution) {
    // Always added; the URL, source and currently selected resolution are handed to the listener
    // unchanged.
    result.add(new SubActionButton.ActionItem(context.getString(R.string.down_other_resulotion),
      new OtherResolutionClickListener(
              context, fragmentManager, url, from, selectedResulution)));
  }

  private static DataManager getDownloadComponent(Context context) {
    // The component is resolved from the application context, so any context can be passed in.
    return ((AppComponent) Injector.getComponent(context.getApplicationContext()))
      .getDataManager();
  }
}
