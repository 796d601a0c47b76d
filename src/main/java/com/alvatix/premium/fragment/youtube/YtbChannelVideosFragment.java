/*
 * Shows cards in a two-column grid where card types 1174 and 1176 take one column and all others
 * span both, with one span lookup shared by the layout manager and the spacing decoration. Only
 * the playlist expand action toggles a card here. The channel expand action still toggles through
 * YtbListExpandFragment via super, and any other action goes further up the chain.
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

public class YtbChannelVideosFragment extends YtbListExpandFragment {
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    @Override
    protected void addItemDecoration() {
        int spacing = DensityUtil.dpToPx(getContext(), 4.0f);
        boolean isRTL = getContext().getResources().getBoolean(R.bool.is_right_to_left);
        // Passes four times the 4 dp spacing, false, the spacing itself, the span count 2 and the
        // shared lookup. For example, 8 px of spacing gives 32 px for the first size argument.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(getContext(), spacing * 4, false, spacing, 2, this.spanSizeLookup);
        itemDecoration.setRtl(isRTL);
        getRecyclerView().addItemDecoration(itemDecoration);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        GridLayoutManager layoutManager = new ExposureGridLayoutManager(context, 2);
        // Must run before addItemDecoration, because the decoration reads this field.
        this.spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = YtbChannelVideosFragment.this.getListModel().getCardType(position);
                return (type == 1174 || type == 1176) ? 1 : 2;
            }
        };
        layoutManager.setSpanSizeLookup(this.spanSizeLookup);
        return layoutManager;
    }

    @Override
    public boolean handleCardIntent(Context context, Card card, Intent intent) {
        String action;
        // A missing context, card or intent gives an empty action that matches nothing and falls
        // to super.
        if (context == null || card == null || intent == null) {
            action = "";
        } else {
            action = intent.getAction();
        }
        // The video expand action has no handler in this class, so it goes to super.
        if ("phoenix.intent.action.playlist.list_expand".equals(action)) {
            return toggleListExpand(card);
        }
        return super.handleCardIntent(context, card, intent);
    }
}
