/*
 * Connects a PluginDialogLayoutImpl to its inflated layout by looking up each of its eleven view
 * fields in the source view, and clears them again on unbind.
 */
package com.alvatix.premium.dialog.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.alvatix.premium.views.SegmentedProgressBar;
import com.wandoujia.rpc.R;

import butterknife.internal.Utils;

public class PluginDialogLayoutImpl_ViewBinding implements Unbinder {
	private PluginDialogLayoutImpl target;

	/**
	 * Each lookup requires the view to exist: ButterKnife's Utils throws with the quoted field
	 * description if the id is absent or, for typed lookups, if the view has another class.
	 * downloadingLayout, mContentView and mMaskView are fetched as plain View.
	 */
	public PluginDialogLayoutImpl_ViewBinding(PluginDialogLayoutImpl target, View source) {
		this.target = target;

		target.contentTv = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentTv'", TextView.class);
		target.bannerImg = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.vh, "field 'bannerImg'", ImageView.class);
		target.mProgressBar = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.v_, "field 'mProgressBar'", SegmentedProgressBar.class);
		target.cancelTv = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancelTv'", TextView.class);
		target.retryTv = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.ve, "field 'retryTv'", TextView.class);
		target.downloadTv = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.tj, "field 'downloadTv'", TextView.class);
		target.downloadingLayout = Utils.findRequiredView(source, com.mobiu.downloader.R.id.vi, "field 'downloadingLayout'");
		target.downloadingTv = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.vj, "field 'downloadingTv'", TextView.class);
		target.hideTv = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.vb, "field 'hideTv'", TextView.class);
		target.mContentView = Utils.findRequiredView(source, com.mobiu.downloader.R.id.vg, "field 'mContentView'");
		target.mMaskView = Utils.findRequiredView(source, com.mobiu.downloader.R.id.vf, "field 'mMaskView'");
	}

	@Override
	public void unbind() {
		PluginDialogLayoutImpl target = this.target;
		// unbind may run once per binding. The target reference is cleared first, so a second call
		// throws instead of touching a released object.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.contentTv = null;
		target.bannerImg = null;
		target.mProgressBar = null;
		target.cancelTv = null;
		target.retryTv = null;
		target.downloadTv = null;
		target.downloadingLayout = null;
		target.downloadingTv = null;
		target.hideTv = null;
		target.mContentView = null;
		target.mMaskView = null;
	}
}
