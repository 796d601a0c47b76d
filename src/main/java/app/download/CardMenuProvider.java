package app.download;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Menu;
import android.view.MenuInflater;

import com.wandoujia.em.common.proto.Card;

/** The pop-up menu of a card row, filled and handled by the list page's callback. */
public final class CardMenuProvider {
    private CardMenuProvider() {
    }

    public interface CardMenuCallback {
        void onCreateMenu(MenuInflater menuInflater, Menu menu);

        boolean onMenuItemClicked(int position, MenuItem item, View view, Card card);
    }

    /** Shows the menu of the card at position, anchored at anchor. */
    public static PopupMenu show(final View anchor, final int position, final Card card,
            final CardMenuCallback callback) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        callback.onCreateMenu(popup.getMenuInflater(), popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback.onMenuItemClicked(position, item, anchor, card);
            }
        });
        popup.show();
        return popup;
    }
}
