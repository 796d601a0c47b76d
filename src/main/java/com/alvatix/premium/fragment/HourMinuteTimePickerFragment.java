/*
 * Shows a time picker dialog and passes the picked hour and minute to a listener set by the
 * caller. The caller sets the listener, hour and minute before the dialog is created.
 * onCreateDialog opens the picker at those values, using the current time for any left at -1, and
 * uses 24-hour mode when the device setting asks for it. The dialog reports back through this
 * fragment's onTimeSet, which forwards the result only if a listener is set.
 */
package com.alvatix.premium.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;

public final class HourMinuteTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private HashMap _$_findViewCache;
    /**
     * These values live in fields, not fragment arguments, so after recreation they are back at -1
     * and the dialog opens at the current time.
     */
    private int hour = -1;
    private int minute = -1;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    public final void setTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.timeSetListener = listener;
    }

    public final void setHour(int hour) {
        this.hour = hour;
    }

    public final void setMinute(int minute) {
        this.minute = minute;
    }

    // -1 means unset; fall back to the current hour of day (Calendar field 11).
    private final int getHourOrDefault() {
        return this.hour < 0 ? Calendar.getInstance().get(11) : this.hour;
    }

    // -1 means unset; fall back to the current minute (Calendar field 12).
    private final int getMinuteOrDefault() {
        return this.minute < 0 ? Calendar.getInstance().get(12) : this.minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), this, getHourOrDefault(), getMinuteOrDefault(), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = this.timeSetListener;
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(view, hour, minute);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSavedViews();
    }

    public void clearSavedViews() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }
}
