/*
 * Lists a creator's videos as a playable list with autoplay turned off. Once the base view is set
 * up, the fragment is bound through ListFragmentBinder. Its RecyclerView then gets 8 dp of top
 * padding with clipping to padding turned off, so the first item starts below the gap but can
 * still scroll through it.
 */
package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

import app.download.DensityUtil;
import kotlin.jvm.internal.Intrinsics;
import app.download.ListFragmentBinder;

public final class CreatorVideosFragment extends PlayableListFragment {
    private HashMap viewCache;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        ListFragmentBinder.INSTANCE.bind((Fragment) this);
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // dpToPx turns 8 dp into pixels for the current screen density.
            recyclerView.setPadding(0, DensityUtil.dpToPx(getContext(), 8), 0, 0);
        }
        recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.setClipToPadding(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewCache is emptied each time the view is destroyed.
        clearCache();
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    protected boolean isAutoPlayEnabled() {
        return false;
    }
}
