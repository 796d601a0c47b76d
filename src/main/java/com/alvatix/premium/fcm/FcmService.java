/*
 * Receives FCM tokens and push messages and turns each message into either a system notification
 * or a direct activity launch. onMessageReceived hands the message to ThreadPool, where
 * handleRemoteMessage parses it into a PushPayload, drops campaigns already seen, and branches on
 * the payload type. For notifications, showNotification builds a NotificationCompat.Builder, fills
 * in images on the IO scheduler, optionally waits for a video preload, and then posts on the main
 * thread through postNotification. PushReporter is told about arrival, show, preload, launch and
 * several refusal reasons as the message moves along.
 */
package com.alvatix.premium.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.mobiu.downloader.R;
import com.phoenix.utils.ThreadPool;
import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fcm.model.IntentData;
import com.alvatix.premium.fcm.model.NotificationData;
import com.alvatix.premium.fcm.model.PayloadDataType;
import com.alvatix.premium.fcm.model.PayloadExtraDataBase;
import com.alvatix.premium.push.PushPreloadService;
import com.alvatix.premium.push.parser.PushEntityParseService;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.config.GlobalConfig;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.download.AnalyticsManager;
import app.download.CacheConfig;
import app.download.CampaignTracker;
import app.download.IoScheduler;
import app.download.Logger;
import app.download.MusicBarHelper;
import app.download.PushHistory;
import app.download.PushIntentParser;
import app.download.PushPayload;
import app.download.PushReporter;
import app.download.PushTokenReporter;
import app.download.RangeUtil;
import app.download.VideoPreloader;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.functions.Func2;

public class FcmService extends FirebaseMessagingService {

  private static final String TAG = "FcmService";

  @Override
  public void onNewToken(String newToken) {
    super.onNewToken(newToken);
    // The token is saved unconditionally, with no comparison against the previously stored one,
    // and then both reporters are asked to report it.
    GlobalConfig.setFcmToken(newToken);
    PushTokenReporter.getInstance().reportToken();
    AnalyticsManager.getInstance().reportToken();
  }

  @Override
  public void onMessageReceived(final RemoteMessage remoteMessage) {
    // An early return is needed because describeRemoteMessage, used in the error path,
    // dereferences the message.
    if (remoteMessage == null) {
      return;
    }
    // Processing runs off the callback thread. Any Throwable is wrapped together with the message
    // description and passed to throwExceptForDebugging, so it never escapes the runnable.
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          ignoreRemoteMessage(remoteMessage);
          handleRemoteMessage(FcmService.this, remoteMessage);
        } catch (Throwable e) {
          ProductionEnv.throwExceptForDebugging(new RuntimeException(
              "Processes remote message failed. RemoteMessage: " +
                  describeRemoteMessage(remoteMessage), e));
        }
      }
    });
  }

  // Intentionally does nothing.
  private static void ignoreRemoteMessage(RemoteMessage message) {
  }

  /**
   * Builds a single-line description for error messages: header fields, then the notification
   * title and body if present, then the data map serialized as a JSON object.
   */
  private static String describeRemoteMessage(RemoteMessage message) {
    StringBuilder builder = new StringBuilder();
    builder.append("From: ")
        .append(message.getFrom())
        .append(", To: ")
        .append(message.getTo())
        .append(", CollapseKey: ")
        .append(message.getCollapseKey())
        .append(", MessageId: ")
        .append(message.getMessageId())
        .append(", MessageType: ")
        .append(message.getMessageType())
        .append(", SentTime: ")
        .append(message.getSentTime())
        .append(", Ttl: ")
        .append(message.getTtl());

    RemoteMessage.Notification notification = message.getNotification();
    if (notification != null) {
      builder.append(", Message Notification Title: ")
          .append(notification.getTitle())
          .append(", Message Notification Body: ")
          .append(notification.getBody());
    }

    Map<String, String> data = message.getData();
    if (data != null) {
      builder.append(", Message data payload: ")
          .append(new JSONObject(data).toString());
    }

    return builder.toString();
  }

  /**
   * The order matters: the campaign checks run before the "arrive" report, so a duplicate delivery
   * is neither reported nor shown a second time.
   */
  public static void handleRemoteMessage(Context context, RemoteMessage message) {
    PushPayload payload = PushPayload.parse(message);
    if (payload == null) {
      ProductionEnv.throwExceptForDebugging(new RuntimeException(
          "RemoteMessage is invalid. RemoteMessage: " +
              describeRemoteMessage(message)));
      return;
    }

    // Two gates apply here: a static isHandled check, then tryRecord on the tracker instance. When
    // tryRecord returns false, the campaign is treated as a duplicate and dropped without being
    // shown.
    if (CampaignTracker.isHandled(payload.campaignId)) {
      return;
    }

    if (!CampaignTracker.getInstance(context).tryRecord(payload.campaignId)) {
      Log.d(TAG, "the campaignId maybe duplicate: " + payload.campaignId);
      return;
    }

    if (payload.reportArrive) {
      reportPushEvent(payload, "arrive");
    }

    // A payload whose type is neither NOTIFICATION nor INTENT is silently ignored, although its
    // campaign has already been recorded.
    if (payload.type == PayloadDataType.NOTIFICATION) {
      showNotification(context, payload);
    } else if (payload.type == PayloadDataType.INTENT) {
      handleIntentPush(context, payload);
    }
  }

  /**
   * Nothing is reported when the campaign id is null or empty. When the extra data carries an
   * intent, the intent-aware overload is used so the report can include it.
   */
  private static void reportPushEvent(PushPayload payload, String event) {
    if (TextUtils.isEmpty(payload.campaignId)) {
      return;
    }

    PayloadExtraDataBase extraData = payload.extra;
    if (extraData != null && extraData.getIntent() != null) {
      PushReporter.report(extraData.getIntent(), payload.campaignId, event);
    } else {
      PushReporter.report(payload.campaignId, event);
    }
  }

  /**
   * Returns false when the extra is not NotificationData, permission is missing, or push is
   * disabled in settings. A true result only means the asynchronous pipeline was started, not that
   * a notification was posted.
   */
  private static boolean showNotification(final Context context, final PushPayload payload) {
    if (!(payload.extra instanceof NotificationData)) {
      return false;
    }

    if (!Config.isPushPermissionGranted()) {
      reportPushEvent(payload, "permission_denied");
      return false;
    }

    final NotificationData data = (NotificationData) payload.extra;

    // Fall back to a normal notification when a head-up one can't be shown.
    if (data.shouldHeadUp) {
      if (!MusicBarHelper.canHeadUp(context)) {
        data.shouldHeadUp = false;
      }
    }

    // Only normal notifications, including head-up ones downgraded just above, are gated by the
    // push setting. A head-up that passed canHeadUp skips this check.
    if (!data.shouldHeadUp) {
      if (!MusicBarHelper.isPushEnabled(context)) {
        reportPushEvent(payload, "setting_disabled");
        return false;
      }
    }

    // The base setup uses the general channel with high priority. A head-up notification overrides
    // it below with the high-priority channel, maximum priority and the default sound.
    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setSmallIcon(R.drawable.ic_stat_alvatix)
        .setContentTitle(data.title)
        .setContentText(data.body)
        .setAutoCancel(true)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setChannelId("Channel_Id_General")
        .setPriority(Notification.PRIORITY_HIGH);

    if (data.shouldHeadUp) {
      builder.setChannelId("Channel_Id_High_Priority")
          .setPriority(Notification.PRIORITY_MAX)
          .setDefaults(Notification.DEFAULT_SOUND);
    }

    Observable<NotificationCompat.Builder> finalSubscriber;

    // With the flag on, zip emits only after both the images and the preload have emitted, so the
    // notification can be delayed up to the preload timeout. Otherwise the preload runs
    // fire-and-forget and the notification waits only for the images.
    if (GlobalConfig.shouldShowPushAfterVideoPreloaded()) {
      finalSubscriber = Observable.zip(loadImagesAsync(context, builder, data),
          preloadVideo(data, payload.campaignId),
          new Func2<NotificationCompat.Builder, Void, NotificationCompat.Builder>() {
            // combine
            @Override
            public NotificationCompat.Builder call(NotificationCompat.Builder builder,
                                                   Void aVoid) {
              return builder;
            }
          });
    } else {
      finalSubscriber = loadImagesAsync(context, builder, data);
      preloadVideo(data, payload.campaignId).subscribe(Actions.empty(),
          ProductionEnv.debuggingThrowableAction());
    }

    // Posting happens on the main thread. A failure anywhere upstream is logged, and no
    // notification is shown.
    finalSubscriber.observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<NotificationCompat.Builder>() {
          @Override
          public void call(NotificationCompat.Builder builder) {
            postNotification(context, builder, data, payload);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            ProductionEnv.logException(new RuntimeException(
                "Can't show notification. push: " + payload, throwable));
          }
        });

    // This log runs right after subscribing, before the notification is actually posted.
    ProductionEnv.debugLog(TAG, "Got fcm push notification, notification: " + data);

    return true;
  }

  /**
   * Emits a single null at once when preloading is disabled, there is no intent, or push_type is
   * not "video", so zip can still complete. Otherwise it reports "preload" and applies the
   * configured timeout in seconds. Any error, including the timeout, becomes a null emission, so
   * the notification is still shown.
   */
  private static Observable<Void> preloadVideo(final NotificationData data,
                                               final String campaignId) {
    if (!CacheConfig.isPushPreloadEnabled()) {
      return Observable.just((Void) null);
    }

    Intent intent = data.getIntent();
    if (intent == null) {
      return Observable.just((Void) null);
    }

    String type = intent.getStringExtra("push_type");
    if (!TextUtils.equals(type, "video")) {
      return Observable.just((Void) null);
    }

    PushReporter.report(intent, campaignId, "preload");

    final VideoDetailInfo videoInfo = PushIntentParser.parseVideoInfo(intent);
    return new VideoPreloader().preload(videoInfo, RangeUtil.getDefaultRange())
        .timeout(GlobalConfig.getMaxPushPreloadTime(), TimeUnit.SECONDS)
        .onErrorReturn(new Func1<Throwable, Void>() {
          @Override
          public Void call(Throwable throwable) {
            // no need to throw exception
            ProductionEnv.logException(new RuntimeException(
                "Preload video failed. video: " + videoInfo, throwable));
            return null;
          }
        });
  }

  /**
   * Adds the low 12 bits of the current milliseconds (0 to 4095) to sourceId. For example, a time
   * ending in 0x1A2B gives 0xA2B = 2603, and 100081 + 2603 = 102684. Ids therefore range from
   * 100081 to 104176, and two notifications replace each other only when those low bits match.
   */
  private static int generateNotificationId(int sourceId) {
    int time = (int) (System.currentTimeMillis() & 0x0FFF);
    return sourceId + time;
  }

  private static void postNotification(Context context,
                                       NotificationCompat.Builder builder,
                                       NotificationData data,
                                       PushPayload payload) {
    // Without an intent nothing is posted and "show" is not reported, even though the campaign was
    // already recorded as handled.
    Intent intent = data.getIntent();
    if (intent == null) {
      return;
    }
    // The intent is modified in place: CLEAR_TOP and the display time are added before it is
    // wrapped for click and delete handling.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("show_time", System.currentTimeMillis());
    // Random request codes keep each PendingIntent distinct, so a later notification does not
    // reuse an earlier one's PendingIntent. FLAG_ONE_SHOT lets each be sent only once.
    builder.setContentIntent(PendingIntent.getService(context,
        new Random().nextInt(),
        PushEntityParseService.createClickIntent(
            context, intent, payload.campaignId),
        PendingIntent.FLAG_ONE_SHOT));
    builder.setDeleteIntent(PendingIntent.getService(context,
        new Random().nextInt(),
        PushEntityParseService.createDeleteIntent(
            context, intent, payload.campaignId),
        PendingIntent.FLAG_ONE_SHOT));
    int notificationId = generateNotificationId(100081);
    NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
    Logger.trace("FcmService.showNotification");
    mgr.notify(notificationId, builder.build());
    // The last show time is recorded only after notify has been called.
    PushHistory.setLastShowTime(System.currentTimeMillis());
    reportPushEvent(payload, "show");
    if (shouldReloadVideoIntent(intent)) {
      final VideoDetailInfo videoInfo = PushIntentParser.parseVideoInfo(intent);
      PushPreloadService.startPreload(context, videoInfo, payload.campaignId);
    }
  }

  /**
   * True only when the reload flag is set and the intent's push_type is "video"; either condition
   * failing returns false.
   */
  private static boolean shouldReloadVideoIntent(Intent intent) {
    if (!GlobalConfig.shouldReloadOverduePushVideo()) {
      return false;
    }
    String type = intent.getStringExtra("push_type");
    if (!TextUtils.equals(type, "video")) {
      return false;
    }
    return true;
  }

  /**
   * Picasso's get() blocks and is not allowed on the main thread, which is why this runs inside
   * loadImagesAsync on the IO scheduler. On failure the builder simply keeps no large icon.
   */
  private static void loadLargeIcon(Context context,
                                    NotificationCompat.Builder builder,
                                    NotificationData data) {
    Bitmap bitmap = null;
    try {
      bitmap = Picasso.with(context).load(data.icon).resize(128, 128).get();
    } catch (Throwable e) {
      ProductionEnv.throwExceptForDebugging(new RuntimeException(
          "Occurred in loadLargeIcon. NotificationData: " + data, e));
    }
    if (bitmap != null) {
      builder.setLargeIcon(bitmap);
    }
  }

  /**
   * The layout is chosen by push type. If the 400x225 cover fails to load, the big view is still
   * attached with only its title set.
   */
  private static void loadBigContentView(Context context,
                                         NotificationCompat.Builder builder,
                                         NotificationData data) {
    RemoteViews bigContentView;
    if (TextUtils.equals(data.getPushType(), "video")) {
      bigContentView = new RemoteViews(context.getPackageName(), R.layout.q7);
    } else {
      bigContentView = new RemoteViews(context.getPackageName(), R.layout.q6);
    }
    bigContentView.setTextViewText(com.wandoujia.rpc.R.id.title, data.title);

    Bitmap bitmap = null;
    try {
      bitmap = Picasso.with(context).load(data.coverUrl).resize(400, 225).get();
    } catch (Throwable e) {
      ProductionEnv.throwExceptForDebugging(new RuntimeException(
          "Occurred in loadBigContentView. NotificationData: " + data, e));
    }
    if (bitmap != null) {
      bigContentView.setImageViewBitmap(R.id.ki, bitmap);
    }

    builder.setCustomBigContentView(bigContentView);
  }

  /**
   * Returns the builder immediately when there is neither an icon nor a cover. Otherwise it
   * mutates the same builder on IoScheduler and emits it once. onErrorReturn hands back that
   * builder, so downstream always receives a builder, possibly without images.
   */
  private static Observable<NotificationCompat.Builder> loadImagesAsync(
      final Context context,
      final NotificationCompat.Builder builder,
      final NotificationData data) {

    if (TextUtils.isEmpty(data.icon) && TextUtils.isEmpty(data.coverUrl)) {
      return Observable.just(builder);
    }

    return Observable.create(new Observable.OnSubscribe<NotificationCompat.Builder>() {
      @Override
      public void call(Subscriber<? super NotificationCompat.Builder> subscriber) {
        if (!TextUtils.isEmpty(data.icon)) {
          loadLargeIcon(context, builder, data);
        }

        if (!TextUtils.isEmpty(data.coverUrl)) {
          loadBigContentView(context, builder, data);
        }

        subscriber.onNext(builder);
        subscriber.onCompleted();
      }
    }).subscribeOn(IoScheduler.SCHEDULER)
        .onErrorReturn(new Func1<Throwable, NotificationCompat.Builder>() {
          @Override
          public NotificationCompat.Builder call(Throwable throwable) {
            // builder won't be null
            ProductionEnv.logException(new RuntimeException(
                "Load images failed. notification: " + data));
            return builder;
          }
        });
  }

  /**
   * Unlike the notification path, no permission or settings check happens here. "auto_launch" is
   * reported before the activity is started, whether or not the start succeeds.
   */
  private static boolean handleIntentPush(Context context, PushPayload payload) {
    if (!(payload.extra instanceof IntentData)) {
      return false;
    }

    final IntentData intentData = (IntentData) payload.extra;
    String campaignId = payload.campaignId;
    Intent intent = intentData.getIntent();
    PushReporter.report(intent, campaignId, "auto_launch");
    NavigationManager.safeStartActivity(context, intent);

    return true;
  }
}
