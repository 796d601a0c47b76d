/*
 * Connects a UserGenderEditDialogLayoutImpl to its layout: it fills the content, mask and list
 * fields and sends content taps to onContentClicked through a debouncing listener. It remembers
 * the content view so that unbind can detach that listener.
 */
package com.alvatix.premium.dialog.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class UserGenderEditDialogLayoutImpl_ViewBinding implements Unbinder {
	private UserGenderEditDialogLayoutImpl target;

	private View contentView;

	public UserGenderEditDialogLayoutImpl_ViewBinding(final UserGenderEditDialogLayoutImpl target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.vg, "field 'mContentView' and method 'onContentClicked'");
		target.mContentView = view;
		contentView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onContentClicked(p0);
			}
		});
		target.mMaskView = Utils.findRequiredView(source, R.id.vf, "field 'mMaskView'");
		// Typed lookup: the id must resolve to a RecyclerView, or the constructor throws before
		// the binding is complete.
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mRecyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		UserGenderEditDialogLayoutImpl target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mContentView = null;
		target.mMaskView = null;
		target.mRecyclerView = null;

		// Only the content view got a listener in the constructor, so it is the only one cleared.
		contentView.setOnClickListener(null);
		contentView = null;
	}
}
