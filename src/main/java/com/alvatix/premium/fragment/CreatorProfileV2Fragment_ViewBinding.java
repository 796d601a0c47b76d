/*
 * Connects a CreatorProfileV2Fragment to the views of its inflated layout, and later releases
 * them. The constructor looks up each of the eleven fields by resource id inside the given root
 * view, casts the view to the field's type and assigns it on the fragment.
 * Utils.findRequiredViewAsType fails with an error that names the field when a view is missing or
 * has another type. unbind may run once: it clears target and sets every bound field back to null,
 * so the fragment keeps no references to views once its view is gone.
 */
package com.alvatix.premium.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.widget.InteractiveFollowButton;

import butterknife.internal.Utils;

public final class CreatorProfileV2Fragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields were filled in. It becomes null once unbind has run, and that null is
     * how a repeated unbind is detected.
     */
    private CreatorProfileV2Fragment target;

    /**
     * The view must be the root that contains all eleven ids. The quoted field names are used only
     * in error messages.
     */
    public CreatorProfileV2Fragment_ViewBinding(CreatorProfileV2Fragment creatorProfileV2Fragment, View view) {
        this.target = creatorProfileV2Fragment;
        creatorProfileV2Fragment.mToolbar = Utils.findRequiredViewAsType(view, R.id.cd, "field 'mToolbar'", Toolbar.class);
        creatorProfileV2Fragment.mFollowBtn = Utils.findRequiredViewAsType(view, R.id.qi, "field 'mFollowBtn'", InteractiveFollowButton.class);
        creatorProfileV2Fragment.mViewAvatar = Utils.findRequiredViewAsType(view, R.id.ie, "field 'mViewAvatar'", ImageView.class);
        creatorProfileV2Fragment.mViewFollowerCount = Utils.findRequiredViewAsType(view, R.id.a0b, "field 'mViewFollowerCount'", TextView.class);
        creatorProfileV2Fragment.mViewFollowers = Utils.findRequiredViewAsType(view, R.id.a_, "field 'mViewFollowers'", TextView.class);
        creatorProfileV2Fragment.mViewViewCount = Utils.findRequiredViewAsType(view, R.id.a0c, "field 'mViewViewCount'", TextView.class);
        creatorProfileV2Fragment.mViewViews = Utils.findRequiredViewAsType(view, R.id.cn, "field 'mViewViews'", TextView.class);
        creatorProfileV2Fragment.mViewVideoCount = Utils.findRequiredViewAsType(view, R.id.a0d, "field 'mViewVideoCount'", TextView.class);
        creatorProfileV2Fragment.mViewVideos = Utils.findRequiredViewAsType(view, R.id.cl, "field 'mViewVideos'", TextView.class);
        creatorProfileV2Fragment.mViewDescription = Utils.findRequiredViewAsType(view, R.id.kb, "field 'mViewDescription'", TextView.class);
        creatorProfileV2Fragment.mAppbar = Utils.findRequiredViewAsType(view, R.id.a05, "field 'mAppbar'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        CreatorProfileV2Fragment creatorProfileV2Fragment = this.target;
        if (creatorProfileV2Fragment == null) {
            // A second unbind throws rather than passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means any later call reaches the check above.
        this.target = null;
        creatorProfileV2Fragment.mToolbar = null;
        creatorProfileV2Fragment.mFollowBtn = null;
        creatorProfileV2Fragment.mViewAvatar = null;
        creatorProfileV2Fragment.mViewFollowerCount = null;
        creatorProfileV2Fragment.mViewFollowers = null;
        creatorProfileV2Fragment.mViewViewCount = null;
        creatorProfileV2Fragment.mViewViews = null;
        creatorProfileV2Fragment.mViewVideoCount = null;
        creatorProfileV2Fragment.mViewVideos = null;
        creatorProfileV2Fragment.mViewDescription = null;
        creatorProfileV2Fragment.mAppbar = null;
    }
}
