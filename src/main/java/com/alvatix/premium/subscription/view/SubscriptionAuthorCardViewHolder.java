/*
 * Shows one author card with a subscribe toggle. initView binds the subscribe view and makes a
 * click hand the card shown at that moment to the list host, together with a SUBSCRIBE intent.
 * bind records that card and sets the toggle from the card's values and the FollowManager.
 * initView has to run before bind, because bind writes to the bound view.
 */
package com.alvatix.premium.subscription.view;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.ui.SubscribeView;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;

import app.download.CardUtils;
import app.download.CardViewHolder;
import app.download.FollowHelper;
import app.download.FollowManager;
import app.download.Injector;
import app.download.ListContract;

public class SubscriptionAuthorCardViewHolder extends CardViewHolder {

    @BindView(R.id.sm)
    SubscribeView subscribeView;

    private Card currentCard;

    public SubscriptionAuthorCardViewHolder(RxFragment fragment, View view, ListContract.ListHost listener) {
        super(fragment, view, listener);
    }

    @Override
    public void initView(int cardId, View view) {
        super.initView(cardId, view);
        // Binding has to come before the listener is attached, since subscribeView stays null
        // until ButterKnife fills it in.
        ButterKnife.bind(this, view);
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentCard is read when the click happens, not when the listener is made, so it
                // follows the latest bind; a click before any bind passes null.
                host.handleCardIntent(view.getContext(), currentCard,
                        new Intent("phoenix.intent.action.SUBSCRIBE"));
            }
        });
    }

    @Override
    public void bind(Card card) {
        super.bind(card);
        currentCard = card;
        // The subscribed state comes from FollowHelper, which combines the card's string 20028 and
        // annotation 20027 with the FollowManager from the app's injector.
        subscribeView.setSubscribed(FollowHelper.setFollowState(CardUtils.getString(card, 20028),
                Injector.getComponent(itemView.getContext()).get(FollowManager.class),
                CardUtils.getBooleanAnnotation(card, 20027)));
    }

}
