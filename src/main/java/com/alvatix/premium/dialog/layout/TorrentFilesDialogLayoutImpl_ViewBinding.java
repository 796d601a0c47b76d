/*
 * Attaches a TorrentFilesDialogLayoutImpl to its inflated layout: the constructor fills nineteen
 * of its view fields by id, and unbind sets the same nineteen back to null. No click listeners are
 * installed here; the binding only assigns fields.
 */
package com.alvatix.premium.dialog.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;
import com.alvatix.premium.views.LoadingTorrentView;

import butterknife.internal.Utils;

/**
 * The target is held only between construction and unbind; after unbind it is null.
 */
public class TorrentFilesDialogLayoutImpl_ViewBinding implements Unbinder {
	private TorrentFilesDialogLayoutImpl target;

	/**
	 * Lookups run in field order and stop at the first missing or mistyped view, because Utils
	 * throws on failure, which leaves the target partly bound. The typed lookups cast to
	 * RecyclerView, LoadingTorrentView, TextView and ImageView, so the layout must use those
	 * classes or their subclasses for the matching ids. The remaining fields are assigned as plain
	 * View and accept any view type.
	 */
	public TorrentFilesDialogLayoutImpl_ViewBinding(TorrentFilesDialogLayoutImpl target, View source) {
		this.target = target;

		target.mContentView = Utils.findRequiredView(source, R.id.uv, "field 'mContentView'");
		target.mMaskView = Utils.findRequiredView(source, R.id.uu, "field 'mMaskView'");
		target.mLoadingView = Utils.findRequiredView(source, R.id.uw, "field 'mLoadingView'");
		target.mLoadingTorrentView = Utils.findRequiredViewAsType(source, R.id.ji, "field 'mLoadingTorrentView'", LoadingTorrentView.class);
		target.mHeaderView = Utils.findRequiredView(source, R.id.p7, "field 'mHeaderView'");
		target.mFormatContainer = Utils.findRequiredView(source, R.id.j4, "field 'mFormatContainer'");
		target.mFormatView = Utils.findRequiredView(source, R.id.ux, "field 'mFormatView'");
		target.mStubContainer = Utils.findRequiredView(source, R.id.vz, "field 'mStubContainer'");
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.v0, "field 'mRecyclerView'", RecyclerView.class);
		target.mDownView = Utils.findRequiredViewAsType(source, R.id.uy, "field 'mDownView'", TextView.class);
		target.mConfirmView = Utils.findRequiredView(source, R.id.v2, "field 'mConfirmView'");
		target.mConfirmContainer = Utils.findRequiredView(source, R.id.v1, "field 'mConfirmContainer'");
		target.info = Utils.findRequiredViewAsType(source, com.wandoujia.rpc.R.id.info, "field 'info'", TextView.class);
		target.chooseInfo = Utils.findRequiredViewAsType(source, R.id.tf, "field 'chooseInfo'", TextView.class);
		target.videoTitle = Utils.findRequiredViewAsType(source, R.id.qs, "field 'videoTitle'", TextView.class);
		target.metaDetails = Utils.findRequiredViewAsType(source, R.id.p3, "field 'metaDetails'", TextView.class);
		target.videoThumbnail = Utils.findRequiredViewAsType(source, R.id.te, "field 'videoThumbnail'", ImageView.class);
		target.coverContainer = Utils.findRequiredView(source, R.id.pj, "field 'coverContainer'");
		target.titlePlaceHolder = Utils.findRequiredView(source, R.id.tg, "field 'titlePlaceHolder'");
	}

	@Override
	public void unbind() {
		TorrentFilesDialogLayoutImpl target = this.target;
		// Clearing target before nulling the fields makes a repeated unbind fail fast with
		// IllegalStateException rather than running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mContentView = null;
		target.mMaskView = null;
		target.mLoadingView = null;
		target.mLoadingTorrentView = null;
		target.mHeaderView = null;
		target.mFormatContainer = null;
		target.mFormatView = null;
		target.mStubContainer = null;
		target.mRecyclerView = null;
		target.mDownView = null;
		target.mConfirmView = null;
		target.mConfirmContainer = null;
		target.info = null;
		target.chooseInfo = null;
		target.videoTitle = null;
		target.metaDetails = null;
		target.videoThumbnail = null;
		target.coverContainer = null;
		target.titlePlaceHolder = null;
	}
}
