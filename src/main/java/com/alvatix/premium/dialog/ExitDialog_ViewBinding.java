/*
 * Binds the exit dialog's two buttons. The view with id us is stored in the target's
 * mBtnBackToThirdPartApp field as a TextView and forwards clicks to onLeaveBtnClick. The view with
 * id ur forwards clicks to onStayBtnClick. unbind clears that field and both listeners.
 */
package com.alvatix.premium.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ExitDialog_ViewBinding implements Unbinder {
    private ExitDialog target;

    private View leaveView;
    private View stayView;

    public ExitDialog_ViewBinding(final ExitDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.us, "field 'mBtnBackToThirdPartApp' and method 'onLeaveBtnClick'");
        // castView throws if the view found for us is not a TextView, naming the field in the
        // message.
        target.mBtnBackToThirdPartApp = Utils.castView(view, R.id.us, "field 'mBtnBackToThirdPartApp'", TextView.class);
        leaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLeaveBtnClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.ur, "method 'onStayBtnClick'");
        stayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onStayBtnClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the target field be cleared at once while mBtnBackToThirdPartApp on
        // the target can still be nulled afterwards.
        ExitDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnBackToThirdPartApp = null;

        leaveView.setOnClickListener(null);
        leaveView = null;
        stayView.setOnClickListener(null);
        stayView = null;
    }
}
