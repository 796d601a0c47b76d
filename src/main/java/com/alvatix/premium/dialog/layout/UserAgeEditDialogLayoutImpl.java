/*
 * Shows a centred, cancelable dialog where the user picks a birth date, and reports the choice
 * back through OnAgeSelectListener. show builds an AlvatixDialog with this class as its delegate.
 * createView inflates the layout, falls back to a fixed default date when none was given, and
 * starts the TimerPickerView with that time and this object as listener. Each picker change
 * rewrites timeMillis. The OK button closes the dialog and hands the current value to the listener
 * as both a formatted string and a millisecond time.
 */
package com.alvatix.premium.dialog.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.views.TimerPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.download.DateFormatUtils;
import app.download.DialogAnimator;
import app.download.DialogDelegate;

public class UserAgeEditDialogLayoutImpl implements TimerPickerView.OnTimeChangedListener, DialogDelegate {

    public interface OnAgeSelectListener {
        /**
         * ageStr is timeMillis formatted by DateFormatUtils.formatDate, and age is the same
         * instant in milliseconds, not a count of years.
         */
        void onAgeSelected(String ageStr, long age);
    }

    View view;
    @BindView(R.id.vg)
    View mContentView;
    @BindView(R.id.vf)
    View mMaskView;
    @BindView(R.id.ok)
    View mOkTv;

    private AlvatixDialog dialog;
    private OnAgeSelectListener listener;

    /**
     * Selected date in milliseconds; 0 means unset and is replaced in createView.
     */
    private long timeMillis;

    public static AlvatixDialog show(Context context, long timeMillis, OnAgeSelectListener listener) {
        AlvatixDialog dialog = new AlvatixDialog.Builder(context)
                .setTheme(R.style.lz)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setGravity(Gravity.CENTER)
                .setAnimator(new DialogAnimator())
                .setDelegate(new UserAgeEditDialogLayoutImpl(timeMillis, listener)).build();
        dialog.show();
        return dialog;
    }

    public UserAgeEditDialogLayoutImpl(long timeMillis, OnAgeSelectListener listener) {

        this.timeMillis = timeMillis;
        this.listener = listener;
    }

    @Override
    public View createView(final Context context, AlvatixDialog dialog) {
        this.dialog = dialog;

        view = LayoutInflater.from(context).inflate(R.layout.he, null);
        ButterKnife.bind(this, view);

        // Zero is treated as no stored date, so the picker opens on the fixed default rather than
        // on the epoch.
        if (timeMillis == 0) {
            timeMillis = DateFormatUtils.parseDate("2000-01-01 12:00:00");
        }

        selectCurrentYear(context);
        ((TimerPickerView) view.findViewById(R.id.age_picker)).init(timeMillis, this);

        return view;
    }

    @OnClick
    public void onContentClicked(View view) {
    }

    @OnClick
    public void onOkClicked(View view) {
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog does so after this one has started closing.
        dialog.dismiss();

        if (listener != null) {
            // The reported value is the date picked (onTimeChanged), or the one shown at first.
            String ageStr = DateFormatUtils.formatDate(timeMillis);
            listener.onAgeSelected(ageStr, timeMillis);
        }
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
    public void onTimeChanged(TimerPickerView view, int year, int dayOfYear) {
        // Year and day of year are replaced, while hour, minute and second carry over from
        // timeMillis. For example, year Y with dayOfYear 32 gives the first day of the second
        // month of Y at the previous time of day, in the default time zone.
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTimeInMillis(timeMillis);
        gc.set(Calendar.YEAR, year);
        gc.set(Calendar.DAY_OF_YEAR, dayOfYear);
        timeMillis = gc.getTimeInMillis();
    }

    @Override
    public void onShown() {
        new ReportPropertyBuilder().setEventName("Account").setAction("show_edit_age_dialog").reportEvent();
    }

    private long currentTimeMillis() {
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        return gc.getTimeInMillis();
    }

    // Looks up the stored year in the year list; the result is not used.
    private void selectCurrentYear(Context context) {
        String[] years = buildYearList();

        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        gc.setTime(new Date(timeMillis));
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH);
        int day = gc.get(Calendar.DAY_OF_MONTH);

        String yearStr = String.valueOf(year);

        for (String item : years) {
            if (TextUtils.equals(item, yearStr)) {
                break;
            }
        }

    }

    // The last 128 years up to the current one, oldest first.
    private String[] buildYearList() {
        String[] list = new String[128];
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int index = 0;
        // With 128 slots, index 0 holds currentYear - 127 and index 127 holds currentYear, because
        // year counts down from 127 as index counts up.
        for (int year = list.length - 1; year >= 0 && index < list.length; year--, index++) {
            int value = currentYear - year;
            list[index] = String.valueOf(value);
        }
        return list;
    }
}
