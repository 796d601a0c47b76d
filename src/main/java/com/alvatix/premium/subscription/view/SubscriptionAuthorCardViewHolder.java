package com.alvatix.premium.subscription.view;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.ui.SubscribeView;
import com.trello.rxlifecycle.components.RxFragment;
import com.wandoujia.em.common.proto.Card;

import app.download.ActionListener;
import app.download.BaseCardViewHolder;

/**
 * Card holder whose subscribe button forwards a SUBSCRIBE action for the card it currently shows.
 */
public class SubscriptionAuthorCardViewHolder extends BaseCardViewHolder {

    @BindView(R.id.sm)
    SubscribeView subscribeView;

    private Card currentCard;

    public SubscriptionAuthorCardViewHolder(RxFragment fragment, View view, ActionListener listener) {
        super(fragment, view, listener);
    }

    @Override
    public void bindView(int cardId, View view) {
        super.bindView(cardId, view);
        ButterKnife.bind(this, view);
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionListener listener = getActionListener();
                if (listener != null) {
                    listener.onAction(view.getContext(), currentCard,
                            new Intent("phoenix.intent.action.SUBSCRIBE"));
                }
            }
        });
    }

    @Override
    public void bindCard(Card card) {
        super.bindCard(card);
        currentCard = card;
        // Always shows the subscribed state, whatever the card holds.
        subscribeView.setSubscribed(true);
    }

}
