/*
 * A card list with a background colour and 16 dp spacing whose cards expand or collapse in place
 * on a list-expand intent. toggleListExpand reads the boolean annotation 20071, builds a copy of
 * the card with that value flipped, and asks the list model to expand or collapse. It passes the
 * old card, the copy, the card's subcards and its 20070 string. Subclasses route their own actions
 * to toggleListExpand.
 */
package com.alvatix.premium.fragment.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;
import com.wandoujia.rpc.R;

import common.AnnotationFactory;
import app.download.CardUtils;
import app.download.DensityUtil;
import app.download.ListModel;
import common.SpacingDecoration;

public class YtbListExpandFragment extends AdCardInjectFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getRecyclerView().setBackgroundResource(R.color.background_block_normal_color);
    }

    @Override
    protected void addItemDecoration() {
        // A fixed 16 dp gap between cards, replacing any grid spacing a parent might use.
        int spacing = DensityUtil.dpToPx(getContext(), 16);
        SpacingDecoration itemDecoration = new SpacingDecoration(getContext(), spacing);
        getRecyclerView().addItemDecoration(itemDecoration);
    }

    @Override
    protected boolean isListExpandEnabled() {
        return false;
    }

    /**
     * Returns false when there is no list model, otherwise whatever the model's expand or collapse
     * call returns.
     */
    protected boolean toggleListExpand(Card card) {
        ListModel listModel = getListModel();
        if (listModel != null) {
            // status is 1 when annotation 20071 is true and 0 when it is false or absent; status ^
            // 1 flips it, so 0 becomes 1 and 1 becomes 0.
            int status = CardUtils.getBooleanAnnotation(card, 20071) ? 1 : 0;
            CardAnnotation statusAnnotation = CardUtils.getAnnotation(card, 20071);
            Card.Builder newCardBuilder = card.newBuilder();
            // The copy drops the old 20071 annotation and gets the flipped one; the original card
            // passed to the model is unchanged.
            newCardBuilder.annotation.remove(statusAnnotation);
            newCardBuilder.annotation.add(AnnotationFactory.create(20071, status ^ 1));
            Card newCard = newCardBuilder.build();
            // Status 0 leads to expandCard with the copy marked 1; status 1 leads to collapseCard
            // with the copy marked 0.
            if (status == 0) {
                return listModel.expandCard(card, newCard, card.subcard, CardUtils.getString(card, 20070));
            }
            return listModel.collapseCard(card, newCard, card.subcard, CardUtils.getString(card, 20070));
        }
        return false;
    }

    @Override
    public boolean handleCardIntent(Context context, Card card, Intent intent) {
        String action;
        if (context == null || card == null || intent == null) {
            action = "";
        } else {
            action = intent.getAction();
        }
        // Only the channel expand action toggles here; the two grid subclasses handle more actions
        // and fall back to this method.
        if ("phoenix.intent.action.channel.list_expand".equals(action)) {
            return toggleListExpand(card);
        }
        return super.handleCardIntent(context, card, intent);
    }
}
