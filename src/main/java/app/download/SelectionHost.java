package app.download;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.wandoujia.base.view.CheckSetActionModeView;

/** A list page whose cards can be selected together in an action mode. */
public interface SelectionHost {

    interface SelectionCallback {
        SelectionManager getSelectionState();

        ListModel getListModel();

        /** The action mode's view while selecting, else null. */
        CheckSetActionModeView getActionModeView();

        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);

        void onSelectionStarted(CheckSetActionModeView actionModeView);
    }
}
