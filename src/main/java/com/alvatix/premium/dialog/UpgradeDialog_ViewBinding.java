/*
 * Connects the upgrade dialog's two buttons to their handlers through debouncing listeners: a8y to
 * onUpgradeClick and a8z to onIgnoreClick. Both views are kept so unbind can detach the listeners.
 */
package com.alvatix.premium.dialog;

import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class UpgradeDialog_ViewBinding implements Unbinder {
    private UpgradeDialog target;

    private View upgradeView;
    private View ignoreView;

    public UpgradeDialog_ViewBinding(final UpgradeDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when a8y is absent from the inflated layout, naming
        // onUpgradeClick in the message.
        view = Utils.findRequiredView(source, R.id.a8y, "method 'onUpgradeClick'");
        upgradeView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap cannot start the
        // upgrade twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUpgradeClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.a8z, "method 'onIgnoreClick'");
        ignoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onIgnoreClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran; calling it again throws instead of clearing
        // listeners twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        upgradeView.setOnClickListener(null);
        upgradeView = null;
        ignoreView.setOnClickListener(null);
        ignoreView = null;
    }
}
