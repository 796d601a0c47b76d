package app.download;

import com.alvatix.premium.app.PhoenixApplication;

/**
 * Takes the item out of the playlist it is shown in; the file stays.
 */
public class RemoveFromPlaylistClickListener implements core.SubActionListener {
    private final MediaItem item;

    public RemoveFromPlaylistClickListener(MediaItem item) {
        this.item = item;
    }

    @Override
    public void onAction() {
        DataManager.getInstance(PhoenixApplication.getAppContext())
                .removeFromPlaylist(item.getPath(), item.getPlaylistId());
    }
}
