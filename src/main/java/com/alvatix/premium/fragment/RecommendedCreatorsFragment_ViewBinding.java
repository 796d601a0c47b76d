/*
 * Connects view a1r to RecommendedCreatorsFragment: it is stored as mViewFollowAll, and its clicks
 * go through a debouncing listener to followAllCreators. unbind clears the field and the listener
 * and may run only once.
 */
package com.alvatix.premium.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobiu.downloader.R;

public class RecommendedCreatorsFragment_ViewBinding implements Unbinder {
    private RecommendedCreatorsFragment target;

    private View followAllView;

    public RecommendedCreatorsFragment_ViewBinding(final RecommendedCreatorsFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.a1r, "field 'mViewFollowAll' and method 'followAllCreators'");
        target.mViewFollowAll = view;
        followAllView = view;
        // DebouncingOnClickListener ignores a second click that arrives right after the first, so
        // a fast double tap calls followAllCreators once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.followAllCreators(v);
            }
        });
    }

    @Override
    public void unbind() {
        RecommendedCreatorsFragment target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewFollowAll = null;

        followAllView.setOnClickListener(null);
        followAllView = null;
    }
}
