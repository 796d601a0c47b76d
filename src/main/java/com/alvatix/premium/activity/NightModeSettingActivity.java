/*
 * Lets the user switch night mode on or off and choose whether it runs on an automatic schedule or
 * between a manual turn-on and turn-off time. onCreate inflates the layout; initViews then looks
 * up the widgets, and refreshViews copies the stored state from Config and
 * NightModeConfig.instance into them. Only after that does bindListeners attach the handlers. Each
 * handler writes its change straight back to the same stored config and reports a Click event to
 * AnalyticsManager. Tapping either time label opens an HourMinuteTimePickerFragment preset with
 * the stored time, and its listener updates both the label and the config.
 */
package com.alvatix.premium.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fragment.HourMinuteTimePickerFragment;
import com.alvatix.premium.log.ReportPropertyBuilder;

import app.download.AnalyticsManager;
import app.download.NightModeConfig;
import app.download.NightModeDelegate;

/**
 * {@link android.app.Activity} for night mode setting.
 *
 */
public final class NightModeSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb);
        initViews();
        // refreshViews must run before bindListeners: calling setChecked on a widget that already
        // has a listener would fire it, writing config, reporting clicks and relaunching home.
        refreshViews();
        bindListeners();
    }

    private void initViews() {
        // The ids must match views in layout R.layout.bb; findViewById returns null for a missing
        // one and the later calls on it would throw.
        nightModeSwitch = (SwitchCompat) findViewById(R.id.lz);
        autoScheduleCheckBox = (CheckBox) findViewById(R.id.m2);
        manualScheduleCheckBox = (CheckBox) findViewById(R.id.m5);
        turnOnTimeView = (TextView) findViewById(R.id.m7);
        turnOffTimeView = (TextView) findViewById(R.id.m9);
    }

    private void refreshViews() {
        nightModeSwitch.setChecked(Config.isNightModeEnabled());
        turnOnTimeView.setText(formatTime(NightModeConfig.instance.getTurnOnHour(), NightModeConfig.instance.getTurnOnMinute()));
        turnOffTimeView.setText(formatTime(NightModeConfig.instance.getTurnOffHour(), NightModeConfig.instance.getTurnOffMinute()));
        autoScheduleCheckBox.setChecked(NightModeConfig.instance.isAutoSchedule());
        manualScheduleCheckBox.setChecked(NightModeConfig.instance.isManualSchedule());
    }

    private void bindListeners() {
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                // Nothing in this class sets the flag back to false, so only the first toggle in
                // this activity's life is acted on and any later toggle returns here.
                if (updatingSwitch) {
                    return;
                }

                updatingSwitch = true;

                // The value is read back from Config after the write, so the report shows what was
                // stored rather than the raw widget state.
                Config.setNightModeEnabled(checked);
                AnalyticsManager.getInstance().report(new ReportPropertyBuilder().setEventName("Click").setAction("night_mode_setting_switch")
                        .setProperty("is_night_mode", Boolean.valueOf(Config.isNightModeEnabled())));
                // Checked passes 2 to NightModeDelegate.setNightMode and unchecked passes 1; home
                // is then relaunched through NavigationManager after a delay.
                NightModeDelegate.setNightMode(checked ? 2 : 1);
                NavigationManager.relaunchHomeDelayed(NightModeSettingActivity.this);
            }
        });
        autoScheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                // Auto and manual schedule exclude each other: checking one unchecks the other box
                // and clears its flag. Unchecking that box fires its own listener as well, which
                // stores false again and reports is_checked=false. Both boxes may be unchecked at
                // once.
                NightModeConfig.instance.setAutoSchedule(checked);
                if (checked) {
                    manualScheduleCheckBox.setChecked(false);
                    NightModeConfig.instance.setManualSchedule(false);
                }
                AnalyticsManager.getInstance().report(new ReportPropertyBuilder().setEventName("Click").setAction("night_mode_setting_schedule_auto")
                        .setProperty("is_checked", Boolean.valueOf(checked)));
            }
        });
        manualScheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                // Mirror of the auto-schedule handler, with the two boxes swapped.
                NightModeConfig.instance.setManualSchedule(checked);
                if (checked) {
                    autoScheduleCheckBox.setChecked(false);
                    NightModeConfig.instance.setAutoSchedule(false);
                }
                AnalyticsManager.getInstance().report(new ReportPropertyBuilder().setEventName("Click").setAction("night_mode_setting_schedule_manual")
                        .setProperty("is_checked", Boolean.valueOf(checked)));
            }
        });
        // Both labels share this activity's onClick, which tells them apart by view id.
        turnOnTimeView.setOnClickListener(this);
        turnOffTimeView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true always shows the options menu; the up arrow and the night-mode title are
        // set only when a support action bar exists.
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(com.wandoujia.rpc.R.string.setting_night_mode_title);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        HourMinuteTimePickerFragment dialog;
        switch(v.getId()) {
            // Each branch builds a fresh picker preset with the stored time and the matching
            // listener; the tag tells the two dialogs apart in the fragment manager, and any other
            // view id does nothing.
            case R.id.m7:
                dialog = new HourMinuteTimePickerFragment();
                dialog.setTimeSetListener(turnOnTimeSetListener);
                dialog.setHour(NightModeConfig.instance.getTurnOnHour());
                dialog.setMinute(NightModeConfig.instance.getTurnOnMinute());
                dialog.show(getSupportFragmentManager(), "TurnOnTimePicker");
                break;
            case R.id.m9:
                dialog = new HourMinuteTimePickerFragment();
                dialog.setTimeSetListener(turnOffTimeSetListener);
                dialog.setHour(NightModeConfig.instance.getTurnOffHour());
                dialog.setMinute(NightModeConfig.instance.getTurnOffMinute());
                dialog.show(getSupportFragmentManager(), "TurnOffTimePicker");
                break;
            default:
                break;
        }

    }

    /** Formats a time as "H:MM AM/PM".
     * @param hour
     * @param minute
     */
    private String formatTime(int hour, int minute) {
        StringBuilder builder = new StringBuilder();
        // The hour is shown on a 12-hour clock, with AM below 12 and PM from 12 up, so
        // (9, 5) gives "9:05 AM", (13, 5) "1:05 PM" and (0, 30) "12:30 AM".
        builder.append(hour % 12 == 0 ? 12 : hour % 12).append(":");
        // Minutes below 10 get a leading zero, so (9, 7) gives "9:07 AM" and not "9:7 AM".
        if(minute < 10) {
            builder.append("0");
        }

        return builder.append(minute).append(" ").append(hour >= 12 ? "PM" : "AM").toString();
    }

    /**
     * Read and set only by the night-mode switch handler.
     */
    private boolean updatingSwitch;

    private SwitchCompat nightModeSwitch;

    private CheckBox autoScheduleCheckBox;

    private CheckBox manualScheduleCheckBox;

    private TextView turnOnTimeView;

    private TextView turnOffTimeView;

    /**
     * Runs when the turn-on picker is confirmed: it updates the label first, then stores the hour
     * and minute in NightModeConfig.
     */
    private final TimePickerDialog.OnTimeSetListener turnOnTimeSetListener = (new TimePickerDialog.OnTimeSetListener() {
        @Override
        public final void onTimeSet(TimePicker picker, int hour, int minute) {
            turnOnTimeView.setText(formatTime(hour, minute));
            NightModeConfig.instance.setTurnOnHour(hour);
            NightModeConfig.instance.setTurnOnMinute(minute);
        }
    });
    /**
     * Same as the turn-on listener, for the turn-off label and time.
     */
    private final TimePickerDialog.OnTimeSetListener turnOffTimeSetListener = (new TimePickerDialog.OnTimeSetListener() {
        @Override
        public final void onTimeSet(TimePicker picker, int hour, int minute) {
            turnOffTimeView.setText(formatTime(hour, minute));
            NightModeConfig.instance.setTurnOffHour(hour);
            NightModeConfig.instance.setTurnOffMinute(minute);
        }
    });

}
