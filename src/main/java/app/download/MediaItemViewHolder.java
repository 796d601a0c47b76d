/*
 * Fills a media row with a thumbnail and a formatted size taken from the item's detail, and
 * extends the base row's action list. bind runs the base binding first and then picks one
 * thumbnail source; loadThumbnail handles the sources read from disk. Every fallback shows the
 * default media thumbnail, which also serves as Picasso's placeholder and error image. When the
 * item has no detail, only the base binding runs.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mobiu.downloader.R;
import com.phoenix.view.button.SubActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.TextUtil;

import java.io.File;
import java.util.List;

/**
 * ViewHolder showing a media item's thumbnail and size.
 */
class MediaItemViewHolder extends BaseMediaViewHolder {

  public MediaItemViewHolder(View itemView, Callback callback, boolean showSelection,
                             SelectionManager selectionManager) {
    super(itemView, callback, showSelection, selectionManager);
  }

  @Override
  public void bind(MediaItem item, boolean selected) {
    super.bind(item, selected);

    MediaDetail detail = item.getDetail();
    if (detail != null) {
      String path = detail.getLocalPath();
      // The order of branches matters: a local path with a media extension is read from disk, any
      // other non-empty local path goes to Picasso as is, and the file path is tried only when the
      // local path is empty. For example, an empty local path with a non-empty file path reaches
      // the third branch.
      if (MediaUtil.isMediaExtension(FileUtil.getFileExtension(path))) {
        loadThumbnail(path);
      } else if (!TextUtils.isEmpty(path)) {
        Picasso.with(imageView.getContext()).load(path).placeholder(R.drawable.default_media_thumbnail)
                .error(R.drawable.default_media_thumbnail).into(imageView);
      } else if (!TextUtils.isEmpty(detail.getFilePath())) {
        loadThumbnail(detail.getFilePath());
      } else {
        imageView.setImageResource(R.drawable.default_media_thumbnail);
      }

      String size = TextUtil.formatSizeInfo(detail.getSize());
      sizeView.setText(size);
    }
  }

    /**
     * An empty path or a file that no longer exists shows the default image at once, with no
     * Picasso request.
     */
    private void loadThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.default_media_thumbnail);
            return;
        }

        if (new File(path).exists()) {
            Picasso.with(imageView.getContext()).load(Uri.fromFile(new File(path)).toString())
                    .placeholder(R.drawable.default_media_thumbnail)
                    .error(R.drawable.default_media_thumbnail).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_media_thumbnail);
        }
    }


  @Override
  protected List<SubActionButton.ActionItem> createActionButtons(Context context, MediaItem mediaItem) {
    List<SubActionButton.ActionItem> result = super.createActionButtons(context, mediaItem);
    actionsHelper.addActions(result, mediaItem);
    return result;
  }
}
