/*
 * Wraps a DatePicker and reports each picked date as a year plus day of the year. init() sets the
 * start date from epoch milliseconds and registers the listener. Every later change in the picker
 * is turned into a day-of-year before the listener is called.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import java.util.Calendar;

/**
 * A date picker that tells its listener the picked year and day of the year.
 */
public class TimerPickerView extends FrameLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimerPickerView view, int year, int dayOfYear);
    }

    private final DatePicker datePicker;
    private OnTimeChangedListener listener;

    public TimerPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        datePicker = new DatePicker(context);
        addView(datePicker);
    }

    /** Shows the date of timeMillis; later changes go to listener. */
    public void init(long timeMillis, OnTimeChangedListener listener) {
        this.listener = listener;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Calendar months are zero-based, as DatePicker expects, so MONTH is passed on unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // clear() starts from an empty calendar, so only the picked year, month
                        // and day count. Month 1 (February) day 1 gives DAY_OF_YEAR 32.
                        picked.clear();
                        picked.set(year, month, day);
                        TimerPickerView.this.listener.onTimeChanged(TimerPickerView.this, year,
                                picked.get(Calendar.DAY_OF_YEAR));
                    }
                });
    }
}
