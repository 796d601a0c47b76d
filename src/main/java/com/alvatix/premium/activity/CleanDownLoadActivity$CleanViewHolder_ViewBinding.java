/*
 * Looks up the six child views of one list row from the row's root view, stores them into the row
 * holder's fields, and clears those fields again on unbind. The constructor does all the lookups
 * at once. ButterKnife's required lookups throw when an id is absent or the view has the wrong
 * type, so the row layout must contain every one of these ids.
 */
package com.alvatix.premium.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class CleanDownLoadActivity$CleanViewHolder_ViewBinding  implements Unbinder {
    private CleanDownLoadActivity.CleanViewHolder target;


    public CleanDownLoadActivity$CleanViewHolder_ViewBinding(CleanDownLoadActivity.CleanViewHolder target,
                                                             View source) {
        this.target = target;

        target.checkedImg =
                Utils.findRequiredViewAsType(source, R.id.rx, "field 'checkedImg'", ImageView.class);
        target.durationTv =
                Utils.findRequiredViewAsType(source, R.id.pn, "field 'durationTv'", TextView.class);
        target.coverImg =
                Utils.findRequiredViewAsType(source, R.id.ki, "field 'coverImg'", ImageView.class);
        target.titleTv =
                Utils.findRequiredViewAsType(source, com.wandoujia.rpc.R.id.title, "field 'titleTv'", TextView.class);
        target.fileSizeTv =
                Utils.findRequiredViewAsType(source, R.id.ti, "field 'fileSizeTv'", TextView.class);
        target.clickView = Utils.findRequiredView(source, R.id.th, "field 'clickView'");
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled first, so a second unbind call
        // reaches the null check and throws instead of clearing the views twice.
        CleanDownLoadActivity.CleanViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkedImg = null;
        target.durationTv = null;
        target.coverImg = null;
        target.titleTv = null;
        target.fileSizeTv = null;
        target.clickView = null;
    }
}
