/*
 * Adds multi-select to CardViewHolder. The selection lives in the SelectionManager that
 * SelectionCallback supplies, and the row's activated flag mirrors it. A long click turns
 * selection on, starts a support action mode whose callbacks are forwarded to SelectionCallback,
 * and selects the pressed row. From then on, clicks toggle rows until the action mode ends, which
 * turns selection off and rebinds the list.
 */
package app.download;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.view.CheckSetActionModeView;

/**
 * A card row that a long click selects (starting the page's action mode) and whose menu button
 * (android.R.id.button1) opens the card menu. While selecting, a click flips the row's selection.
 */
public class SelectableCardViewHolder extends CardViewHolder implements View.OnLongClickListener {
    private final CardMenuProvider.CardMenuCallback menuCallback;
    private final SelectionHost.SelectionCallback selectionCallback;

    public SelectableCardViewHolder(RxFragment fragment, View view, ListContract.ListHost host,
            CardMenuProvider.CardMenuCallback menuCallback, SelectionHost.SelectionCallback selectionCallback) {
        super(fragment, view, host);
        this.menuCallback = menuCallback;
        this.selectionCallback = selectionCallback;
    }

    @Override
    public void initView(int viewType, View view) {
        super.initView(viewType, view);
        view.setOnLongClickListener(this);
        View menu = view.findViewById(android.R.id.button1);
        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card menu is offered only while selection is off.
                    if (!selectionCallback.getSelectionState().isSelectable()) {
                        CardMenuProvider.show(v, getAdapterPosition(), card, menuCallback);
                    }
                }
            });
        }
    }

    @Override
    public void bind(com.wandoujia.em.common.proto.Card card) {
        super.bind(card);
        // Rebinding restores the activated look from the stored selection, since a recycled view
        // may still carry another row's state.
        itemView.setActivated(selectionCallback.getSelectionState().isSelected(getAdapterPosition(), getItemId()));
    }

    @Override
    public void onClick(View view) {
        // In selection mode a click toggles the row instead of opening the card.
        if (selectionCallback.getSelectionState().isSelectable()) {
            toggle();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        SelectionManager selection = selectionCallback.getSelectionState();
        if (!selection.isSelectable()) {
            // An action mode needs an AppCompatActivity; otherwise false leaves the long click
            // unconsumed and the selection unchanged.
            if (!(fragment.getActivity() instanceof AppCompatActivity)) {
                return false;
            }
            // Turned on before the action mode starts, and onDestroyActionMode turns it off again,
            // so the flag and the mode begin and end together.
            selection.setSelectable(true);
            ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The custom view reaches the callback through onSelectionStarted before the
                    // callback builds the menu.
                    CheckSetActionModeView view = new CheckSetActionModeView(fragment.getActivity(), mode);
                    mode.setCustomView(view);
                    selectionCallback.onSelectionStarted(view);
                    return selectionCallback.onCreateActionMode(mode, menu);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returns false because nothing in the menu changes when it is prepared.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return selectionCallback.onActionItemClicked(mode, item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Order: selection off, then the host's cleanup, then notifyDataChanged
                    // rebinds every row so their activated flags are refreshed.
                    selectionCallback.getSelectionState().setSelectable(false);
                    selectionCallback.onDestroyActionMode(mode);
                    selectionCallback.getListModel().notifyDataChanged();
                }
            });
        }
        // Also runs after the mode starts, so the long-pressed row is the first one selected;
        // while already selecting, a long click just toggles like a click.
        toggle();
        return true;
    }

    private void toggle() {
        // The boolean that toggle returns is set as the row's activated flag.
        itemView.setActivated(selectionCallback.getSelectionState().toggle(getAdapterPosition()));
    }
}
