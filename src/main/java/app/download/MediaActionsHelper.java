package app.download;

import android.content.Context;

import com.alvatix.media.model.DefaultPlaylist;
import com.phoenix.view.button.SubActionButton;

import java.util.List;

/**
 * The "more" actions of a media row: delete, location, secret, playlist, play as music (videos),
 * website.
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
        SubActionButtonFactory.addDeleteFileButtonForItem(context, result, item);
        SubActionButtonFactory.addLocationButton(context, result, detail.getFilePath());
        SubActionButtonFactory.addPrivacyButton(context, result, detail.getFilePath());
        if (item.getPlaylistId() == DefaultPlaylist.FAVORITE_AUDIOS.getId()) {
            SubActionButtonFactory.addRemoveFromPlaylistButton(context, result, item);
        } else {
            SubActionButtonFactory.addAddToPlaylistButtonForItem(context, result, item, "my_files");
        }
        if (detail.getMediaType() == MediaDetail.TYPE_VIDEO) {
            SubActionButtonFactory.addPlayAsMusicButton(context, result, item);
        }
        SubActionButtonFactory.addGoToWebsiteButtonForItem(context, result, item, "my_files");
    }
}
