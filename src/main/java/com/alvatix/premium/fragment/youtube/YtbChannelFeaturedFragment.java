/*
 * Shows cards in a two-column grid where card types 1174 and 1176 take one column and every other
 * card spans both. createLayoutManager builds the span lookup, and addItemDecoration hands the
 * same lookup to the spacing decoration, so the layout manager must exist first or the decoration
 * receives null. All three list-expand actions toggle a card in place; other intents go to the
 * parent.
 */
package com.alvatix.premium.fragment.youtube;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alvatix.mixed_list.recyclerview.ExposureGridLayoutManager;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.rpc.R;

import app.download.DensityUtil;
import common.GridSpacingDecoration;

public class YtbChannelFeaturedFragment extends YtbListExpandFragment {
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    @Override
    protected void addItemDecoration() {
        // A 4 dp gap converted to pixels, with 2 as the span count to match the grid.
        int spacing = DensityUtil.dpToPx(getContext(), 4.0f);
        boolean isRTL = getContext().getResources().getBoolean(R.bool.is_right_to_left);
        // The decoration gets the same lookup as the layout manager so that the spacing follows
        // the one-or-two span widths.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(getContext(), spacing, 2, this.spanSizeLookup);
        itemDecoration.setRtl(isRTL);
        getRecyclerView().addItemDecoration(itemDecoration);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        GridLayoutManager layoutManager = new ExposureGridLayoutManager(context, 2);
        // The lookup queries the list model for the card type at each position every time it is
        // called.
        this.spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = YtbChannelFeaturedFragment.this.getListModel().getCardType(position);
                // Example: cards of type 1174 at positions 3 and 4 each take one of two spans and
                // sit side by side; a card of any other type fills its row.
                return (type == 1174 || type == 1176) ? 1 : 2;
            }
        };
        layoutManager.setSpanSizeLookup(this.spanSizeLookup);
        return layoutManager;
    }

    @Override
    public boolean handleCardIntent(Context context, Card card, Intent intent) {
        String action;
        // A missing context, card or intent becomes an empty action that matches nothing and goes
        // to super. A null getAction is safe here because equals is called on the constants.
        if (context == null || card == null || intent == null) {
            action = "";
        } else {
            action = intent.getAction();
        }
        // Handles the playlist, video and channel expand actions directly, instead of leaving the
        // channel one to YtbListExpandFragment.
        if ("phoenix.intent.action.playlist.list_expand".equals(action) || "phoenix.intent.action.video.list_expand".equals(action) || "phoenix.intent.action.channel.list_expand".equals(action)) {
            return toggleListExpand(card);
        }
        return super.handleCardIntent(context, card, intent);
    }
}
