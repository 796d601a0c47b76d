/*
 * Connects the two buttons of EnsureNotSelectInterestsDialog to its single onClick method through
 * debouncing listeners. Both views and the target are kept so that unbind can detach the listeners
 * and drop every reference.
 */
package com.alvatix.premium.dialog;

import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EnsureNotSelectInterestsDialog_ViewBinding implements Unbinder {
    private EnsureNotSelectInterestsDialog target;

    private View cancelView;
    private View confirmView;

    public EnsureNotSelectInterestsDialog_ViewBinding(final EnsureNotSelectInterestsDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the layout; the description string
        // names the binding in that error.
        view = Utils.findRequiredView(source, R.id.un, "method 'onClick'");
        cancelView = view;
        // DebouncingOnClickListener ignores repeated taps arriving in quick succession, so a
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.uo, "method 'onClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks an unbind that already happened, so a second call fails fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
