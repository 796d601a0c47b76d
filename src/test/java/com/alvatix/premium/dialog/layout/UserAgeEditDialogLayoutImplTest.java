/*
 * Robolectric tests for two pickers. The age dialog is opened at a start date and its inner
 * DatePicker is set to another date; OK must report that date both as text and as milliseconds.
 * The gender dialog's list is laid out by hand, and tapping row 1 must report "Female" with index
 * 1. Both listeners write into the same two fields, which the asserts then read.
 */
package com.alvatix.premium.dialog.layout;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.views.TimerPickerView;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Calendar;

import app.download.DateFormatUtils;

/** The age dialog reports the date the user picked, and the gender dialog the row tapped. */
@RunWith(RobolectricTestRunner.class)
public class UserAgeEditDialogLayoutImplTest {
    private String reported;
    /**
     * Holds the picked time in millis, or, in the gender test, the tapped index.
     */
    private long reportedMillis;

    @Test
    public void okReportsThePickedDate() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long start = DateFormatUtils.parseDate("1990-06-15 12:00:00");
        AlvatixDialog dialog = UserAgeEditDialogLayoutImpl.show(activity, start,
                new UserAgeEditDialogLayoutImpl.OnAgeSelectListener() {
                    @Override
                    public void onAgeSelected(String ageStr, long age) {
                        reported = ageStr;
                        reportedMillis = age;
                    }
                });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TimerPickerView picker = (TimerPickerView) dialog.findViewById(R.id.age_picker);
        ((DatePicker) picker.getChildAt(0)).updateDate(1985, Calendar.MARCH, 2);
        dialog.findViewById(R.id.ok).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1985-03-02", reported);
        // Formats the reported millis back through DateFormatUtils to confirm they fall on the
        // picked day.
        assertEquals("1985-03-02", DateFormatUtils.formatDate(reportedMillis));
    }

    @Test
    public void tappingAGenderReportsItsNameAndIndex() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlvatixDialog dialog = UserGenderEditDialogLayoutImpl.show(activity,
                new UserGenderEditDialogLayoutImpl.OnGenderSelectListener() {
                    @Override
                    public void onGenderSelected(String gender, int genderType) {
                        reported = gender;
                        reportedMillis = genderType;
                    }
                });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) dialog.findViewById(R.id.lv);
        // RecyclerView creates its rows only during layout, so measuring with unspecified specs
        // and laying it out at 600×600 gives child views to tap.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        TextView second = (TextView) list.getChildAt(1);
        second.performClick();
        assertEquals("Female", reported);
        assertEquals(1, reportedMillis);
        assertEquals("Female", UserGenderEditDialogLayoutImpl.getGenderName(activity, 1));
    }
}
