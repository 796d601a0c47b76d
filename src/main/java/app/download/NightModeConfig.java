package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

/**
 * Night mode schedule (turn-on and turn-off time, auto or manual schedule) and the rules of the
 * dark-light tip and hint. Values live in the "pref.night_mode" preferences.
 */
public final class NightModeConfig {
    public static final NightModeConfig instance = new NightModeConfig();
    public static final Companion Companion = new Companion();

    private static SharedPreferences prefs() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.night_mode", Context.MODE_PRIVATE);
    }

    private static void putInt(String key, int value) {
        Config.submitPrefs(prefs().edit().putInt(key, value));
    }

    private static void putBoolean(String key, boolean value) {
        Config.submitPrefs(prefs().edit().putBoolean(key, value));
    }

    public int getTurnOnHour() {
        return prefs().getInt("turn_on_hour", 22);
    }

    public void setTurnOnHour(int hour) {
        putInt("turn_on_hour", hour);
    }

    public int getTurnOnMinute() {
        return prefs().getInt("turn_on_minute", 0);
    }

    public void setTurnOnMinute(int minute) {
        putInt("turn_on_minute", minute);
    }

    public int getTurnOffHour() {
        return prefs().getInt("turn_off_hour", 7);
    }

    public void setTurnOffHour(int hour) {
        putInt("turn_off_hour", hour);
    }

    public int getTurnOffMinute() {
        return prefs().getInt("turn_off_minute", 0);
    }

    public void setTurnOffMinute(int minute) {
        putInt("turn_off_minute", minute);
    }

    public boolean isAutoSchedule() {
        return prefs().getBoolean("auto_schedule", false);
    }

    public void setAutoSchedule(boolean auto) {
        putBoolean("auto_schedule", auto);
    }

    public boolean isManualSchedule() {
        return prefs().getBoolean("manual_schedule", false);
    }

    public void setManualSchedule(boolean manual) {
        putBoolean("manual_schedule", manual);
    }

    /**
     * Whether minuteOfDay (0..1439) lies in the manual schedule's night, which may span midnight
     * (22:00 to 07:00).
     */
    public boolean isInSchedule(int minuteOfDay) {
        int on = getTurnOnHour() * 60 + getTurnOnMinute();
        int off = getTurnOffHour() * 60 + getTurnOffMinute();
        return on <= off ? minuteOfDay >= on && minuteOfDay < off : minuteOfDay >= on || minuteOfDay < off;
    }

    /** Rules of the dark-light tip and the night mode hint; the limits come from the content config. */
    public static final class Companion {
        private Companion() {
        }

        /** A light reading (lux) under the dark threshold. */
        public boolean isDarkLight(float lux) {
            return lux < Config.getContentInt("key.night_mode_dark_lux", 10);
        }

        public int getTipDelaySeconds() {
            return Config.getContentInt("key.night_mode_tip_delay_seconds", 60);
        }

        public int getTipDurationMillis() {
            return Config.getContentInt("key.night_mode_tip_duration_millis", 5000);
        }

        public int getHintDelaySeconds() {
            return Config.getContentInt("key.night_mode_hint_delay_seconds", 30);
        }

        /** At most one tip a day, and none once the user has reached the night mode limit of tips. */
        public boolean canShowTip() {
            SharedPreferences prefs = prefs();
            return prefs.getInt("tip_count", 0) < Config.getContentInt("key.night_mode_tip_max_count", 3)
                    && System.currentTimeMillis() - prefs.getLong("tip_time", 0L) >= 24L * 3600 * 1000;
        }

        public void markTipShown() {
            SharedPreferences prefs = prefs();
            Config.submitPrefs(prefs.edit().putInt("tip_count", prefs.getInt("tip_count", 0) + 1)
                    .putLong("tip_time", System.currentTimeMillis()));
        }
    }
}
