/*
 * Shows a centred, cancelable dialog that lists the entries of a gender string array, and reports
 * a tap through OnGenderSelectListener. show builds an AlvatixDialog with this class as its
 * delegate. createView inflates the layout, binds the views and fills a RecyclerView through
 * GenderAdapter, which binds one row per array entry. Tapping a row passes the entry text and its
 * index to the listener and then dismisses the dialog. getGenderName reads the same array to turn
 * a stored index back into text, matching the index reported on selection.
 */
package com.alvatix.premium.dialog.layout;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.log.ReportPropertyBuilder;

import app.download.DialogAnimator;
import app.download.DialogDelegate;

public class UserGenderEditDialogLayoutImpl implements DialogDelegate {

    @BindView(R.id.vg)
    View mContentView;
    @BindView(R.id.vf)
    View mMaskView;
    @BindView(R.id.lv)
    RecyclerView mRecyclerView;

    View view;

    public interface OnGenderSelectListener {
        /**
         * genderType is the row's position in the string array, so reordering the array resource
         * changes what stored numbers mean.
         */
        void onGenderSelected(String gender, int genderType);
    }

    private OnGenderSelectListener listener;
    private AlvatixDialog dialog;

    public static AlvatixDialog show(Context context, OnGenderSelectListener listener) {
        AlvatixDialog dialog = new AlvatixDialog.Builder(context)
                .setTheme(R.style.lz)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setGravity(Gravity.CENTER)
                .setAnimator(new DialogAnimator())
                .setDelegate(new UserGenderEditDialogLayoutImpl(listener)).build();
        dialog.show();
        return dialog;
    }

    public UserGenderEditDialogLayoutImpl(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(final Context context, AlvatixDialog dialog) {
        this.dialog = dialog;

        view = LayoutInflater.from(context).inflate(R.layout.hf, null);
        ButterKnife.bind(this, view);

        Resources res = context.getResources();
        String[] genders = res.getStringArray(com.wandoujia.rpc.R.array.user_info_gender_array);
        GenderAdapter adapter = new GenderAdapter(genders, listener);
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        // A fixed size fits here because the row count comes from a resource array that is never
        // modified after the adapter gets it.
        mRecyclerView.setHasFixedSize(true);

        return view;
    }

    @OnClick
    public void onContentClicked(View view) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public View getMaskView() {
        return mMaskView;
    }

    @Override
    public void onShown() {
        new ReportPropertyBuilder().setEventName("Account").setAction("show_edit_sex_dialog").reportEvent();
    }

    public static String getGenderName(Context context, int gender) {
        try {
            // Negative values give an empty string. An index at or past the array length throws
            // inside the try and is caught, so gender 5 with a four-entry array also yields an
            // empty string.
            if (gender >= 0) {
                String[] genders = context.getResources().getStringArray(com.wandoujia.rpc.R.array.user_info_gender_array);
                return genders[gender];
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    static class GenderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public GenderViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(com.wandoujia.rpc.R.id.text);
        }
    }

    class GenderAdapter extends RecyclerView.Adapter {
        String[] genders;

        OnGenderSelectListener listener;

        public GenderAdapter(String[] genders, OnGenderSelectListener listener) {
            this.genders = genders;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createItemHolder(parent, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((GenderViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return genders.length;
        }

        public GenderViewHolder createItemHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kl, parent, false);
            return new GenderViewHolder(view);
        }

        public void bindItem(final GenderViewHolder viewHolder, final int position) {
            // position is captured at bind time. The array is never modified, so the captured
            // index stays matched to the row text.
            viewHolder.textView.setText(genders[position]);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing, not even dismiss. With one, the
                    // listener runs first and the dialog is dismissed afterward.
                    if (listener != null) {
                        listener.onGenderSelected(genders[position], position);
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
