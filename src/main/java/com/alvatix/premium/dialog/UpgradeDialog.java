/*
 * Offers an app self-upgrade in a dialog that only its buttons can close. The upgrade button
 * stores an upgrade intent flag with CheckSelfUpgradeManager, starts the upgrade and dismisses;
 * the ignore button just dismisses.
 */
package com.alvatix.premium.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.dialog.BaseDialogFragment;
import com.alvatix.premium.selfupgrade.CheckSelfUpgradeManager;

import java.util.HashMap;

public final class UpgradeDialog extends BaseDialogFragment {
    private HashMap viewCache;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout root is returned for the fragment to
        // attach. The ButterKnife Unbinder is not kept.
        View view = inflater.inflate(R.layout.pa, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, when the dialog exists, so the back key and outside taps cannot close
        // it.
        setCancelable(false);
    }

    @OnClick
    public final void onUpgradeClick(View v) {
        // The intent flag is stored before startUpgrade so the upgrade manager can see this dialog
        // as the trigger.
        CheckSelfUpgradeManager.setUpgradeIntent("intent_upgrade_dialog", true);
        CheckSelfUpgradeManager.startUpgrade(getContext());
        dismiss();
    }

    @OnClick
    public final void onIgnoreClick(View v) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }
}
