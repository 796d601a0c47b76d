/*
 * Binds SelectInterestsFragment's progress bar and enjoy button, and sends clicks on the enjoy
 * button and on view n1 to the same onClick method, so onClick has to tell them apart by the view
 * it receives. Each view is required: ButterKnife's findRequired calls throw when the id is
 * missing from the layout. unbind clears the fields and both listeners.
 */
package com.alvatix.premium.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobiu.downloader.R;

public class SelectInterestsFragment_ViewBinding implements Unbinder {
    private SelectInterestsFragment target;

    private View btnEnjoyView;
    private View clickView;

    public SelectInterestsFragment_ViewBinding(final SelectInterestsFragment target, View source) {
        this.target = target;

        View view;
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.ka, "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.a28, "field 'btnEnjoy' and method 'onClick'");
        // castView also checks that the found view is a TextView before storing it as btnEnjoy.
        target.btnEnjoy = Utils.castView(view, R.id.a28, "field 'btnEnjoy'", TextView.class);
        btnEnjoyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // View n1 gets only a click listener and no field, so the binding keeps it in clickView to
        // remove the listener later.
        view = Utils.findRequiredView(source, R.id.n1, "method 'onClick'");
        clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SelectInterestsFragment target = this.target;
        // unbind may run once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.btnEnjoy = null;

        // Removing the listeners stops the views from calling back into the fragment after unbind.
        btnEnjoyView.setOnClickListener(null);
        btnEnjoyView = null;
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
