/*
 * Warns that internal storage is low and offers to open clean-up settings. showIfNeeded checks the
 * activity, the DisplayRules limits and the fragment manager before showing; the tag passed to
 * show becomes the source that selects which rules apply. Each show, clean-up click and outside
 * close is reported as an event, with the free space as its status. Dismissals other than the
 * clean-up click count as cancels. DisplayRules stores those cancels and the last show time in its
 * own preferences and reads limits from the content-config preferences, so repeated cancels start
 * a cooldown.
 */
package com.alvatix.premium.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NoEnoughSpaceDialog extends DialogFragment {

    /**
     * Empty until show sets it from the tag; an empty source falls into the download rules in
     * DisplayRules.
     */
    private String source = "";
    private String storageText;

    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Lets onDismiss tell a clean-up dismissal from every other kind, so only the others count as
     * cancels.
     */
    private boolean cleanUpClicked = false;

    /**
     * Returns true only when show was actually called. Checking isStateSaved and isDestroyed first
     * avoids committing a fragment transaction after state is saved; any IllegalStateException
     * that still escapes goes to ProductionEnv.throwExceptForDebugging, and the method returns
     * false.
     */
    public static boolean showIfNeeded(AppCompatActivity activity, String source) {
        if (!SystemUtil.isActivityValid(activity)) {
            return false;
        }
        if (!DisplayRules.canShowFor(source)) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null || fm.isStateSaved() || fm.isDestroyed()) {
            return false;
        }
        try {
            new NoEnoughSpaceDialog().show(fm, source);
            return true;
        } catch (IllegalStateException e) {
            ProductionEnv.throwExceptForDebugging(e);
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.h6, container);
        // Requesting the feature here works because DialogFragment sets the dialog's content only
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews(v);
        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        source = tag;
        // Computed here so reportShown has a value. Example: 52,428,800 free bytes / 1,048,576
        // gives "50.00MB"; Locale.US keeps the decimal point a dot.
        storageText = String.format(Locale.US, "%.2fMB", SystemUtil.getAvailableInternalStorage() / (float) (1024 * 1024));
        super.show(manager, tag);
        // Runs after super.show, which only schedules the fragment, so the show event is recorded
        // before the views exist.
        reportShown();
    }

    private void setupViews(View v) {
        v.findViewById(R.id.v9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationManager.openCleanSettings(view.getContext());
                // The flag is set before dismissSafely, so the onDismiss that follows skips the
                // outside-close report and records no cancel.
                cleanUpClicked = true;
                reportCleanUpClick();
                dismissSafely();
            }
        });

        bindStorageTitle(v);
    }

    private void bindStorageTitle(View v) {
        // Recomputed so the title shows the current free space; this also replaces the value later
        // reports will carry.
        storageText = String.format(Locale.US, "%.2fMB", SystemUtil.getAvailableInternalStorage() / (float) (1024 * 1024));
        TextView textView = (TextView) v.findViewById(com.wandoujia.rpc.R.id.title);
        String title = getString(com.wandoujia.rpc.R.string.dialog_no_enough_storage_title, storageText);
        // indexOf finds the first occurrence. Example: for a title "x 12.34MB y", start is 2 and
        // end 9, and only those characters turn red; -1 means the size is absent.
        int start = title.indexOf(storageText);
        int end = start + storageText.length();
        // Highlights the size text wherever it is found; a miss (-1) leaves the title plain.
        if (start < 0 || end > title.length()) {
            textView.setText(title);
        } else {
            SpannableString sp = new SpannableString(title);
            sp.setSpan(new ForegroundColorSpan(0xffFF0000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sp);
        }
    }

    /**
     * Catches any Throwable from dismissAllowingStateLoss and passes it to
     * ProductionEnv.throwExceptForDebugging instead of letting it propagate.
     */
    private void dismissSafely() {
        try {
            dismissAllowingStateLoss();
        } catch (Throwable e) {
            ProductionEnv.throwExceptForDebugging(e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!cleanUpClicked) {
            reportCloseOutside();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    private void reportShown() {
        reportCleanUpEvent("show_clean_up_dialog");
        DisplayRules.recordShowTime(source);
    }

    private void reportCleanUpClick() {
        reportCleanUpEvent("enter_clean_up_from_dialog");
    }

    private void reportCloseOutside() {
        reportCleanUpEvent("close_clean_up_dialog_outside");
        DisplayRules.recordCancelFor(source);
    }

    private void reportCleanUpEvent(String position) {
        new ReportPropertyBuilder()
                .setEventName("Click")
                .setAction("clean_up_button")
                .setProperty("from", source)
                .setProperty("position_source", position)
                .setProperty("status", storageText)
                .reportEvent();
    }

    /**
     * Holds the static show limits for two sources: from_appStart and every other source, which
     * share the download keys. Counters and times live in the sp preference file; limits come from
     * "pref.content_config".
     */
    static class DisplayRules {

        static final String sp = "sp_no_enough_space_dialog";
        static final String key_last_show_time_on_app_start = "key.last_show_time_on_app_start";

        static final String key_first_disable_time_app_start = "key.first_disable_time_app_start";
        static final String key_first_disable_time_download = "key.first_disable_time_download";
        static final String key_cancel_num_app_start = "key.cancel_num_app_start";
        static final String key_cancel_num_download = "key.cancel_num_download";

        static final String key_max_cancel_num_app_start = "key.no_enough_space_dialog_max_cancel_num_app_start";
        static final String key_max_cancel_num_download = "key.no_enough_space_dialog_max_cancel_num_download";
        static final String key_cooling_days_app_start = "key.no_enough_space_dialog_disable_days_app_start";
        static final String key_cooling_days_download = "key.no_enough_space_dialog_disable_days_download";

        static final String key_min_space_mb = "key.no_enough_space_dialog_min_space_mb";
        static final String key_enable_on_app_start = "key.no_enough_space_dialog_enable_on_app_start";


        // Any source other than app start follows the download rules.
        static boolean canShowFor(String position) {
            switch (position) {
                case "from_appStart":
                    return canShowOnAppStart();
                case "from_download":
                default:
                    // Unlike app start, download shows have no once-a-day limit and no on/off
                    // switch; only cooldown and low storage apply.
                    return !isInCooldown(key_first_disable_time_download, key_cooling_days_download, key_max_cancel_num_download, key_cancel_num_download) && isStorageLow();
            }
        }

        // True while the dialog was cancelled too often within the cooling period; an expired period is reset.
        private static boolean isInCooldown(String firstDisableTimeKey, String coolingDaysKey, String maxNumKey, String cancelNumKey) {
            // -1 means no cancel is recorded yet. Defaults are 10 cooling days and 3 cancels.
            // Example: with a first cancel at time T and 3 cancels counted, this returns true
            // until T plus 10 days.
            long firstDisableTime = getDialogPrefs().getLong(firstDisableTimeKey, -1);
            if (firstDisableTime > 0) {
                long cooldown = TimeUnit.DAYS.toMillis(getContentConfigPrefs().getInt(coolingDaysKey, 10));
                if (System.currentTimeMillis() < firstDisableTime + cooldown) {
                    int maxCancelNum = getContentConfigPrefs().getInt(maxNumKey, 3);
                    if (getDialogPrefs().getInt(cancelNumKey, 0) >= maxCancelNum) {
                        return true;
                    }
                } else {
                    // Once the period has passed, both the time and the count are removed, so
                    // counting starts afresh with the next cancel.
                    getDialogPrefs().edit().remove(firstDisableTimeKey).remove(cancelNumKey).apply();
                }
            }
            return false;
        }

        private static boolean isStorageLow() {
            // With the default 50 MB the threshold is 52,428,800 bytes; storage counts as low when
            // checkAvailableInternalStorage returns false.
            return !SystemUtil.checkAvailableInternalStorage(mbToBytes(getContentConfigPrefs().getInt(key_min_space_mb, 50)));
        }

        private static boolean canShowOnAppStart() {
            // App start adds a remote switch (default on) and at most one show per 24 hours; the
            // -1 default makes the first check pass.
            if (!getContentConfigPrefs().getBoolean(key_enable_on_app_start, true)) {
                return false;
            }
            long lastShowTime = getDialogPrefs().getLong(key_last_show_time_on_app_start, -1);
            if (System.currentTimeMillis() - lastShowTime < TimeUnit.DAYS.toMillis(1)) {
                return false;
            }
            if (isInCooldown(key_first_disable_time_app_start, key_cooling_days_app_start, key_max_cancel_num_app_start, key_cancel_num_app_start)) {
                return false;
            }
            return isStorageLow();
        }

        private static void  recordShowTime(String position) {
            // Only app-start shows are timed, since the daily limit applies to that source alone.
            if ("from_appStart".equals(position)) {
                getDialogPrefs().edit().putLong(key_last_show_time_on_app_start, System.currentTimeMillis()).apply();
            }
        }

        private static void recordCancelFor(String position) {
            switch (position) {
                case "from_appStart":
                    recordCancel(key_cancel_num_app_start, key_first_disable_time_app_start);
                    break;
                case "from_download":
                default:
                    recordCancel(key_cancel_num_download, key_first_disable_time_download);
                    break;
            }
        }

        /**
         * The count is incremented on every cancel, but the start time is written only when none
         * is stored, so the cooldown window runs from the first cancel, not the latest.
         */
        private static void recordCancel(String cancelNumKey, String firstDisableKey) {
            int cancelNum = getDialogPrefs().getInt(cancelNumKey, 0);
            getDialogPrefs().edit().putInt(cancelNumKey, cancelNum + 1).apply();
            if (getDialogPrefs().getLong(firstDisableKey, -1) <= 0) {
                getDialogPrefs().edit().putLong(firstDisableKey, System.currentTimeMillis()).apply();
            }
        }

        private static SharedPreferences getContentConfigPrefs() {
            return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE);
        }

        private static SharedPreferences getDialogPrefs() {
            return PhoenixApplication.getAppContext().getSharedPreferences(DisplayRules.sp, Context.MODE_PRIVATE);
        }


        private static long mbToBytes(int mb) {
            // Multiplying as long avoids int overflow: 2048 MB would give 2,147,483,648, which is
            // beyond the int range.
            return mb * 1024L * 1024;
        }

    }
}
