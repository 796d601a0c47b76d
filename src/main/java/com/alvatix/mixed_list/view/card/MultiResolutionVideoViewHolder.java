package com.alvatix.mixed_list.view.card;

import android.view.View;

import com.trello.rxlifecycle.components.support.RxFragment;

import app.download.CardViewHolder;
import app.download.ListContract;

/** A video card of a feed; a touch on another card takes back its pressed look. */
public class MultiResolutionVideoViewHolder extends CardViewHolder {
    public final View contentView;

    public MultiResolutionVideoViewHolder(RxFragment fragment, View view, ListContract.ListHost host) {
        super(fragment, view, host);
        contentView = view;
    }

    public void onTouchOutside() {
        contentView.setPressed(false);
    }
}
