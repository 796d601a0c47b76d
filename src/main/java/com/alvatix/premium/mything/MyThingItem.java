package com.alvatix.premium.mything;

import android.content.Context;
import android.view.View;

import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.playlist.ListView;
import com.alvatix.playlist.download.DownloadListView;
import com.wandoujia.rpc.R;

/**
 * The tabs of My files. The name is what navigation://mything/NAME and analytics use; the id is
 * what the fragment saves.
 */
public enum MyThingItem {
    DOWNLOAD(0, R.string.my_things_download),
    ALL_MUSICS(1, R.string.my_things_music),
    ALL_VIDEOS(2, R.string.my_things_video),
    PLAYLIST(3, R.string.my_things_playlist);

    private final int id;
    private final int titleResId;

    MyThingItem(int id, int titleResId) {
        this.id = id;
        this.titleResId = titleResId;
    }

    public int getMyThingId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.US);
    }

    public static MyThingItem fromId(int id) {
        for (MyThingItem item : values()) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** The page of a tab: the download list, or the list of one playlist. */
    public static View newView(MyThingItem item, Context context) {
        switch (item) {
            case DOWNLOAD:
                return new DownloadListView(context);
            case ALL_MUSICS:
                return new ListView(context, DefaultPlaylist.ALL_AUDIOS.getId());
            case ALL_VIDEOS:
                return new ListView(context, DefaultPlaylist.ALL_VIDEOS.getId());
            case PLAYLIST:
                return new ListView(context, DefaultPlaylist.FAVORITE_AUDIOS.getId());
            default:
                return null;
        }
    }
}
