/*
 * Asks the user to confirm continuing without choosing interests. The layout is inflated and its
 * buttons are bound through ButterKnife. The cancel id only dismisses; the confirm id records the
 * choice in Config, dismisses, and notifies an optional ConfirmListener.
 */
package com.alvatix.premium.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.dialog.BaseDialogFragment;
import com.alvatix.premium.configs.Config;

public class EnsureNotSelectInterestsDialog extends BaseDialogFragment {


    public interface ConfirmListener {
        void onConfirmed();
    }

    private ConfirmListener confirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.h0, container);
        // The Unbinder is kept so onDestroyView can clear the click listeners; unbinding twice
        // throws IllegalStateException.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    public void onClick(View view) {
        // Clicks from any id other than un or uo fall through and do nothing.
        switch (view.getId()) {
            case R.id.un:
                dismissAllowingStateLoss();
                break;
            case R.id.uo:
                onConfirm();
                break;
        }
    }

    /**
     * The flag is saved before dismissing, and the listener runs last, so it sees the stored
     * confirmation.
     */
    private void onConfirm() {
        Config.setNotSelectInterestsConfirmed(true);
        dismissAllowingStateLoss();

        if (confirmListener != null) {
            confirmListener.onConfirmed();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
