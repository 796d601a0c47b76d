/*
 * Row that shows a player guide on a playlist screen. The constructor maps the playlist id to a
 * guide position and wires clicks on the content and close views; the guide from the app component
 * decides visibility and receives click and dismiss events. When a playlist maps to no position,
 * updateVisibility returns early and leaves the row's visibility as it was.
 */
package app.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mobiu.downloader.R;
import com.alvatix.media.model.DefaultPlaylist;
import com.alvatix.player_guide.IPlayerGuide;
import com.alvatix.player_guide.PlayerGuideAdPos;
import com.alvatix.premium.app.PhoenixApplication;
import com.wandoujia.base.utils.RxBus;

public class PlayerGuideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final long playlistId;
    private final IPlayerGuide playerGuide;
    private PlayerGuideAdPos adPos;

    public PlayerGuideViewHolder(View itemView, long playlistId) {
        super(itemView);
        this.playlistId = playlistId;
        // This can be null when the playlist id has no mapped position.
        this.adPos = getAdPosForPlaylist(playlistId);
        itemView.findViewById(R.id.player_guide_content).setOnClickListener(this);
        itemView.findViewById(R.id.player_guide_close).setOnClickListener(this);
        playerGuide = ((PlayerGuideComponent) Injector.getComponent(PhoenixApplication.getInstance())).getPlayerGuide();
    }

    public void updateVisibility() {
        if (adPos == null) {
            return;
        }
        boolean shouldShow = playerGuide.shouldShow(adPos, itemView);
        itemView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_guide_content:
                playerGuide.onGuideClicked(adPos);
                break;
            case R.id.player_guide_close:
                playerGuide.onGuideDismissed(adPos);
                // After the guide records the dismissal, bus event 1040 is posted so other parts
                // can react.
                RxBus.getInstance().send(new RxBus.Event(1040));
                break;
        }
    }

    public static PlayerGuideAdPos getAdPosForPlaylist(long playlistId) {
        if (playlistId == DefaultPlaylist.ALL_AUDIOS.getId()) {
            return PlayerGuideAdPos.MY_FILES_MUSIC;
        }
        if (playlistId == DefaultPlaylist.ALL_VIDEOS.getId()) {
            return PlayerGuideAdPos.MY_FILES_VIDEO;
        }
        if (playlistId == DefaultPlaylist.FAVORITE_AUDIOS.getId()) {
            return PlayerGuideAdPos.MY_FILES_PLAYLIST;
        }
        // The id -1L selects the download position; any other unmatched id yields null.
        if (playlistId == -1L) {
            return PlayerGuideAdPos.MY_FILES_DOWNLOAD;
        }
        return null;
    }

}
