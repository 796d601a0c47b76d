/*
 * Hooks a UserAgeEditDialogLayoutImpl to its layout: it fills the target's three view fields and
 * routes taps on the content and OK views to the target. It keeps those two views so unbind can
 * detach their listeners.
 */
package com.alvatix.premium.dialog.layout;

import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds content, mask and OK. Content and OK get DebouncingOnClickListener wrappers that route to
 * onContentClicked and onOkClicked.
 */
public class UserAgeEditDialogLayoutImpl_ViewBinding implements Unbinder {
	private UserAgeEditDialogLayoutImpl target;

	/**
	 * Kept only so that unbind can remove the click listeners set on these views.
	 */
	private View contentView;
	private View okView;

	public UserAgeEditDialogLayoutImpl_ViewBinding(final UserAgeEditDialogLayoutImpl target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.vg, "field 'mContentView' and method 'onContentClicked'");
		target.mContentView = view;
		contentView = view;
		// DebouncingOnClickListener suppresses a second click that arrives in quick succession, so
		// a fast double tap on OK calls onOkClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onContentClicked(p0);
			}
		});
		target.mMaskView = Utils.findRequiredView(source, R.id.vf, "field 'mMaskView'");
		view = Utils.findRequiredView(source, com.wandoujia.rpc.R.id.ok, "field 'mOkTv' and method 'onOkClicked'");
		target.mOkTv = view;
		okView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onOkClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		UserAgeEditDialogLayoutImpl target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mContentView = null;
		target.mMaskView = null;
		target.mOkTv = null;

		// Each handler captures the target, so leaving the listeners in place would keep the
		// target reachable from these views.
		contentView.setOnClickListener(null);
		contentView = null;
		okView.setOnClickListener(null);
		okView = null;
	}
}
