package app.download;

import android.content.Context;
import android.text.TextUtils;

import com.alvatix.media.model.DefaultPlaylist;
import com.phoenix.view.button.SubActionButton;

import java.io.File;
import java.util.List;

/**
 * The "more" actions of a media row: delete (the file, or only the row when the file is gone),
 * location, secret, playlist, play as music (videos), website, and another resolution of a video
 * whose page is known.
 */
public class MediaActionsHelper {
    private final Context context;

    public MediaActionsHelper(Context context) {
        this.context = context;
    }

    public void addActions(List<SubActionButton.ActionItem> result, MediaItem item) {
        MediaDetail detail = item.getDetail();
        if (detail == null) {
            return;
        }
        if (new File(detail.getFilePath()).exists()) {
            SubActionButtonFactory.addDeleteFileButtonForItem(context, result, item);
        } else {
            SubActionButtonFactory.addDeleteButton(context, result, detail.getId(), detail.getFilePath());
        }
        SubActionButtonFactory.addLocationButton(context, result, detail.getFilePath());
        SubActionButtonFactory.addPrivacyButton(context, result, detail.getFilePath());
        if (item.getPlaylistId() == DefaultPlaylist.FAVORITE_AUDIOS.getId()) {
            SubActionButtonFactory.addRemoveFromPlaylistButton(context, result, item);
        } else {
            SubActionButtonFactory.addAddToPlaylistButtonForItem(context, result, item, "my_files");
        }
        // Offered for videos only.
        if (detail.getMediaType() == MediaDetail.TYPE_VIDEO) {
            SubActionButtonFactory.addPlayAsMusicButtonById(context, result, String.valueOf(detail.getId()));
        }
        SubActionButtonFactory.addGoToWebsiteButtonForItem(context, result, item, "my_files");
        if (detail.getMediaType() == MediaDetail.TYPE_VIDEO && !TextUtils.isEmpty(detail.getWebsiteUrl())) {
            SubActionButtonFactory.addDownloadOtherResolutionButton(context, null, result,
                    detail.getWebsiteUrl(), "my_files", null);
        }
    }
}
