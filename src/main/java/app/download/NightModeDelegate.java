package app.download;

import android.support.v7.app.AppCompatDelegate;

import com.alvatix.premium.configs.Config;

import java.util.Calendar;

/**
 * Applies the night mode setting to AppCompat: 1 is day (MODE_NIGHT_NO), 2 is night
 * (MODE_NIGHT_YES).
 */
public final class NightModeDelegate {
    private NightModeDelegate() {
    }

    public static void setNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /**
     * The switch of the night mode settings, refined by its schedule: the manual schedule keeps
     * night mode on between the turn-on and the turn-off time, the auto schedule follows the time
     * of day.
     */
    public static void apply() {
        int mode = AppCompatDelegate.MODE_NIGHT_NO;
        if (Config.isNightModeEnabled()) {
            if (NightModeConfig.instance.isManualSchedule()) {
                Calendar now = Calendar.getInstance();
                boolean night = NightModeConfig.instance.isInSchedule(
                        now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
                mode = night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
            } else if (NightModeConfig.instance.isAutoSchedule()) {
                mode = AppCompatDelegate.MODE_NIGHT_AUTO;
            } else {
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            }
        }
        setNightMode(mode);
    }
}
