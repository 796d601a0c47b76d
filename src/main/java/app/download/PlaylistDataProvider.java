package app.download;

import android.content.Context;

import com.wandoujia.em.common.proto.Card;

/**
 * What a snaplist play page plays: the snaplist (its special list id), the video of it playing
 * now (its card key) and the helper that plays the cards. The page that hosts
 * SnapListPlayFragment registers one in the AppComponent.
 */
public class PlaylistDataProvider {
    private final PlaybackHelper playbackHelper;
    private final String specialListId;
    private String playingId;

    public PlaylistDataProvider(Context context, String specialListId, String playingId) {
        this.playbackHelper = new PlaybackHelper(context);
        this.specialListId = specialListId;
        this.playingId = playingId;
    }

    public PlaybackHelper getPlaybackHelper() {
        return playbackHelper;
    }

    public String getPlayingId() {
        return playingId;
    }

    public String getSpecialListId() {
        return specialListId;
    }

    /** Plays card's video; it is the one playing from now on. */
    public void playCard(Card card) {
        if (playbackHelper.play(card)) {
            playingId = CardUtils.getCardKey(card);
        }
    }
}
