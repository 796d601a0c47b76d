/*
 * Times app launch stages by recording elapsed-realtime start and end stamps under string keys,
 * and sends the durations as TimeStatistics analytics events. Callers bracket each stage with
 * markStart and then markEnd, and getStageDuration turns each pair into a duration. Each report
 * method sends at most once per instance, and only after every stage it needs is complete. Events
 * are tagged by getLogType, which tells apart the first launch of the installed version, its
 * second, and later ones, and records this in Config.
 */
package com.alvatix.premium.log;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.wandoujia.base.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import app.download.AnalyticsManager;
import app.download.ReportProperty;

public class LaunchLogger {
  enum LogType {
    FIRST,
    SECOND,
    OTHER,
  }

  /**
   * Maps a stage key to a two-slot array: index 0 holds the start written by markStart and index 1
   * the end written by markEnd. An entry exists only once markStart has run for that key.
   */
  private Map<String, Long[]> stageTimestamps = new HashMap<>(8);

  private boolean applicationStartReported = false;
  private boolean activityResumeReported = false;

  private boolean feedStreamReported = false;
  private boolean splashCardReported = false;

  private LogType logType;
  public LaunchLogger() {
  }

  public void markStart(String stage) {
    Long[] timestamps = stageTimestamps.get(stage);
    if (timestamps != null) {
      //Only record first time
      return;
    }
    if (timestamps == null) {
      timestamps = new Long[2];
      stageTimestamps.put(stage, timestamps);
    }
    timestamps[0] = SystemClock.elapsedRealtime();
  }

  /**
   * An end is ignored when the stage was never started or already has an end, so only the first
   * end after a start counts.
   */
  public void markEnd(String stage) {
    Long[] timestamps = stageTimestamps.get(stage);
    if (timestamps == null || timestamps[1] != null) {
      return;
    }
    timestamps[1] = SystemClock.elapsedRealtime();
  }

  /**
   * If a needed stage is incomplete it returns without setting the flag, so a later call can still
   * send the event.
   */
  public void reportFeedStreamRequest(String url) {
    if (feedStreamReported) {
      return;
    }
    ReportProperty reportProperty = buildTimeStatisticsReport();
    if (reportProperty == null) {
      return;
    }
    Long homeTabRequestDuration = getStageDuration(STAGE_HOME_TAB_REQUEST);
    Long feedStreamRequestDuration = getStageDuration(STAGE_REQUEST);
    if (homeTabRequestDuration == null || feedStreamRequestDuration == null) {
      return;
    }
    // Whole span from the app onCreate start to the feed request end, e.g. a start at 1000 ms and
    // an end at 3500 ms give 2500. Both entries exist because the duration checks above passed for
    // these stages.
    long duration = stageTimestamps.get(STAGE_REQUEST)[1] - stageTimestamps.get(STAGE_APP_ON_CREATE)[0];

    AnalyticsManager.getInstance().report(reportProperty
        .setAction("feed_stream_request")
        .setProperty("duration", Long.valueOf(duration))
        .setProperty("home_tab_request_duration", homeTabRequestDuration)
        .setProperty("feed_stream_request_duration", feedStreamRequestDuration)
        .setProperty("event_url", url));
    feedStreamReported = true;

  }

  /**
   * Unlike the feed stream report, it needs only the splash ad stage and the
   * first-card-after-splash stage, not the activity lifecycle stages.
   */
  public void reportFeedCardExposure(String url) {
    if(splashCardReported){
      return;
    }
    Long duration = getStageDuration(STAGE_FIRST_FEED_CARD_EXPOSURE_AFTER_SPLASH_AD);
    Long splashAdDuration = getStageDuration(STAGE_SPLASH_AD);
    if (duration == null
        || splashAdDuration == null) {
      return;
    }
    new ReportPropertyBuilder()
        .setEventName("TimeStatistics")
        .setAction("feed_first_exposure_card_after_splash_ad")
        .setProperty("from", getLogType().name())
        .setProperty("duration", duration)
        .setProperty("splash_ad_duration", splashAdDuration)
        .setProperty("preload_switch",Config.isPreloadBeforeSplash())
        .setProperty("event_url", url)
        .reportEvent();

    splashCardReported = true;
  }

  private static boolean isFirstLaunchVersion(String version) {
    return TextUtils.equals(version, Config.getLoggedFirstLaunchVersion());
  }

  private static boolean isSecondLaunchVersion(String version) {
    return TextUtils.equals(version, Config.getLoggedSecondLaunchVersion());
  }

  /**
   * Returns null for a missing, half-recorded or negative span; e.g. a start of 1200 and an end of
   * 1450 give 250.
   */
  private Long getStageDuration(String name) {
    Long[] timestamps = stageTimestamps.get(name);
    if (timestamps == null || timestamps[0] == null || timestamps[1] == null) {
      return null;
    }
    Long duration = timestamps[1] - timestamps[0];
    if (duration < 0) {
      return null;
    }
    return duration;
  }

  /**
   * Computed once per instance. A stored first-launch version unequal to the current version name
   * means FIRST; otherwise an unequal stored second-launch version means SECOND; otherwise the
   * result is OTHER. E.g. after a new version is installed, its first launch stores it as first.
   * The next launch finds the first slot matching and stores the version as second, and later
   * launches get OTHER.
   */
  protected LogType getLogType() {
    if (logType == null) {
      String versionName = SystemUtil.getVersionName(PhoenixApplication.getInstance());
      logType = !isFirstLaunchVersion(versionName) ? LogType.FIRST :
          !isSecondLaunchVersion(versionName) ? LogType.SECOND :
              LogType.OTHER;
      // The version is logged after the check, so the next launch of it counts as the next one.
      if (logType == LogType.FIRST) {
        Config.setLoggedFirstLaunchVersion(versionName);
      } else if (logType == LogType.SECOND) {
        Config.setLoggedSecondLaunchVersion(versionName);
      }
    }
    return logType;
  }

  /**
   * Returns null unless all four lifecycle stages are complete. Otherwise it returns the builder
   * itself as the ReportProperty, already holding the event name, launch type and four durations.
   */
  private ReportProperty buildTimeStatisticsReport() {
    Long appStartDuration = getStageDuration(STAGE_APP_ON_CREATE);
    Long activityOnCreateDuration = getStageDuration(STAGE_ACTIVITY_ON_CREATE);
    Long activityOnStartDuration = getStageDuration(STAGE_ACTIVITY_ON_START);
    Long activityOnResumeDuration = getStageDuration(STAGE_ACTIVITY_ON_RESUME);
    if (appStartDuration == null
            || activityOnCreateDuration == null
            || activityOnStartDuration == null
            || activityOnResumeDuration == null
            ) {
      return null;
    }
    LogType logType = getLogType();
    return new ReportPropertyBuilder()
            .setEventName("TimeStatistics")
            .setProperty("from", logType.name())
            .setProperty("application_start_duration", appStartDuration)
            .setProperty("activity_onCreate_duration", activityOnCreateDuration)
            .setProperty("activity_onStart_duration", activityOnStartDuration)
            .setProperty("activity_onResume_duration", activityOnResumeDuration);
  }


  /**
   * Stage keys; the report methods read exactly these names, so stamps marked under any other key
   * never reach an event.
   */
  public static final String STAGE_APP_ON_CREATE = "app_onCreateMainProcess";
  public static final String STAGE_ACTIVITY_ON_CREATE = "activity_onCreate";
  public static final String STAGE_ACTIVITY_ON_START = "activity_onStart";
  public static final String STAGE_ACTIVITY_ON_RESUME = "activity_onResume";

  public static final String STAGE_SPLASH_AD = "splash_ad_duration";
  public static final String STAGE_FIRST_FEED_CARD_EXPOSURE_AFTER_SPLASH_AD = "feed_first_card_exposure_after_splash_ad";
  public static final String STAGE_HOME_TAB_REQUEST = "homeTabRequest";
  public static final String STAGE_REQUEST = "feedStreamRequest";
}
