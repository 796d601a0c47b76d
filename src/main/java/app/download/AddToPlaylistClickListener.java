/*
 * Sub-action that adds the file at path to the favourite-audios playlist and shows a short toast
 * only when MediaFileUtil reports the add succeeded.
 */
package app.download;

import android.widget.Toast;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.premium.app.PhoenixApplication;

/**
 * Adds the file to the playlist of favourites; source names where the add started.
 */
public class AddToPlaylistClickListener implements core.SubActionListener {
    private final String path;
    private final String source;

    public AddToPlaylistClickListener(String path, String source) {
        this.path = path;
        this.source = source;
    }

    @Override
    public void onAction() {
        if (MediaFileUtil.addToPlaylist(path, DefaultPlaylist.FAVORITE_AUDIOS.getId())) {
            // Quantity 1 selects the singular plural form and the second 1 fills its count, since
            // exactly one file was added.
            ShareLayoutInflater.show(PhoenixApplication.getAppContext().getResources().getQuantityString(
                    com.wandoujia.rpc.R.plurals.added_to_playlist, 1, 1), Toast.LENGTH_SHORT);
        }
    }
}
