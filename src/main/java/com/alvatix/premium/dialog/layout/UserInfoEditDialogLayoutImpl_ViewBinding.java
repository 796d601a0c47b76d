/*
 * Binds the views of the inflated profile dialog to the fields of UserInfoEditDialogLayoutImpl and
 * routes their clicks and focus changes to its handlers. The constructor looks up each required
 * view, assigns the target field, attaches the listeners, and keeps its own reference to every
 * view that got a listener. unbind() clears the target's fields and detaches every listener the
 * constructor set, and it may run only once, because a second call throws IllegalStateException.
 */
package com.alvatix.premium.dialog.layout;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserInfoEditDialogLayoutImpl_ViewBinding implements Unbinder {
    private UserInfoEditDialogLayoutImpl target;
    /**
     * These references exist only so that unbind can detach listeners; the mask view gets no
     * listener and therefore no reference.
     */
    private View contentView;
    private View doneView;
    private View skipView;
    private View ageEditView;
    private View genderEditView;
    private View ageIconView;
    private View genderIconView;

    public UserInfoEditDialogLayoutImpl_ViewBinding(final UserInfoEditDialogLayoutImpl target, View source) {
        this.target = target;
        // findRequiredView fails with the quoted description when the id is absent from the
        // inflated layout.
        View view = Utils.findRequiredView(source, R.id.vg, "field 'mContentView' and method 'onContentClicked'");
        target.mContentView = view;
        this.contentView = view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContentClicked(view);
            }
        });
        target.mMaskView = Utils.findRequiredView(source, R.id.vf, "field 'mMaskView'");
        view = Utils.findRequiredView(source, R.id.w5, "field 'mDoneTv' and method 'onDoneClicked'");
        target.mDoneTv = view;
        this.doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDoneClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.w1, "field 'mSkipTv' and method 'onSkipClicked'");
        target.mSkipTv = view;
        this.skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSkipClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.w3, "field 'mAgeEt', method 'onAgeClicked', and method 'onAgeFocusChange'");
        // castView checks that the view is a TextInputEditText and fails with the quoted
        // description otherwise.
        target.mAgeEt = Utils.castView(view, R.id.w3, "field 'mAgeEt'", TextInputEditText.class);
        this.ageEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAgeClicked(view);
            }
        });
        // Focus changes are passed on without debouncing, and the target decides whether to open
        // the picker.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onAgeFocusChange(focusedView, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.w4, "field 'mGenderEt', method 'onGenderClicked', and method 'onGenderFocusChange'");
        target.mGenderEt = Utils.castView(view, R.id.w4, "field 'mGenderEt'", TextInputEditText.class);
        this.genderEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onGenderClicked(view);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                target.onGenderFocusChange(focusedView, hasFocus);
            }
        });
        // The age icon shares onAgeClicked with the age field, so either one opens the same
        // picker.
        view = Utils.findRequiredView(source, R.id.ii, "field 'mAgeIv' and method 'onAgeClicked'");
        target.mAgeIv = Utils.castView(view, R.id.ii, "field 'mAgeIv'", ImageView.class);
        this.ageIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAgeClicked(view);
            }
        });
        // The gender icon likewise shares onGenderClicked with the gender field.
        view = Utils.findRequiredView(source, R.id.il, "field 'mGenderIv' and method 'onGenderClicked'");
        target.mGenderIv = Utils.castView(view, R.id.il, "field 'mGenderIv'", ImageView.class);
        this.genderIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onGenderClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind has already run.
        UserInfoEditDialogLayoutImpl target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any second call hit the exception above.
        this.target = null;
        target.mContentView = null;
        target.mMaskView = null;
        target.mDoneTv = null;
        target.mSkipTv = null;
        target.mAgeEt = null;
        target.mGenderEt = null;
        target.mAgeIv = null;
        target.mGenderIv = null;
        // Detaching the listeners drops the references the anonymous listener classes hold to the
        // target.
        this.contentView.setOnClickListener(null);
        this.contentView = null;
        this.doneView.setOnClickListener(null);
        this.doneView = null;
        this.skipView.setOnClickListener(null);
        this.skipView = null;
        this.ageEditView.setOnClickListener(null);
        this.ageEditView.setOnFocusChangeListener(null);
        this.ageEditView = null;
        this.genderEditView.setOnClickListener(null);
        this.genderEditView.setOnFocusChangeListener(null);
        this.genderEditView = null;
        this.ageIconView.setOnClickListener(null);
        this.ageIconView = null;
        this.genderIconView.setOnClickListener(null);
        this.genderIconView = null;
    }
}
