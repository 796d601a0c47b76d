package app.download;

import android.text.TextUtils;
import android.view.View;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;

/** A video card of a playlist strip; the card of the video playing shows selected. */
public class PlayingCardViewHolder extends CardViewHolder {
    private final String playingId;

    public PlayingCardViewHolder(RxFragment fragment, View view, ListContract.ListHost host, String playingId) {
        super(fragment, view, host);
        this.playingId = playingId;
    }

    @Override
    public void bind(Card card) {
        super.bind(card);
        itemView.setSelected(TextUtils.equals(playingId, CardUtils.getCardKey(card)));
    }
}
