/*
 * Runs a foreground service that drives a floating video window, receiving its commands as intent
 * actions built by the companion helpers. Every start intent that carries an action first stops
 * WindowPlayService and then passes the action to a lazily created WindowPlaybackController. The
 * play action puts the notification's RemoteViews, which carry a close button, into the controller
 * and enters the foreground. It then hands over the play intent and reports an analytics event.
 * Through WindowPlaybackHost, updateRemoteView reposts that notification and removeForeground
 * drops it, so remoteViews and notification are state shared across these calls.
 */
package com.alvatix.premium.playback.window

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews

import com.mobiu.downloader.R
import com.alvatix.exoplayer.impl.VideoPlayInfo
import com.alvatix.premium.NavigationManager
import com.alvatix.premium.log.ReportPropertyBuilder

import app.download.Logger
import app.download.ReportEventBuilder
import app.download.WindowPlaybackController
import app.download.WindowPlaybackHost

class WindowPlaybackService : Service(), WindowPlaybackHost {

    /**
     * 通知
     */
    private var notification: Notification? = null

    /**
     * 播放相关的 RemoteView
     */
    private var remoteViews: RemoteViews? = null

    /**
     * Built on first access through the playbackController getter, including the one in onDestroy;
     * this service is passed in both positions, and as a WindowPlaybackHost it is how the
     * controller can reach updateRemoteView and removeForeground.
     */
    private val playbackControllerLazy = lazy {
        WindowPlaybackController(this, this)
    }

    private val notificationManagerLazy = lazy {
        // The safe cast yields null if the service is not a NotificationManager, and
        // updateRemoteView's notify is then skipped through the null-safe call.
        getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onCreate() {
        super.onCreate()
        // Views are made once here so the play action and createNotification share one instance;
        // createNotification only builds fresh views if this is still null.
        remoteViews = createRemoteViews()
    }

    /**
     * 初始化了播放器，并给 Service 设置前台
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or one without an action does nothing, and START_NOT_STICKY asks the
        // system not to recreate the service after it is killed.
        if (intent == null || intent.action == null) {
            return Service.START_NOT_STICKY
        }

        // Runs before the action is examined, so even an action matched by no branch below still
        // stops WindowPlayService.
        stopWindowPlayService()

        when (intent.action) {
            "com.alvatix.premium.WINDOW_HIDE" -> {
                playbackController.hide(false)
            }
            "com.alvatix.premium.WINDOW_CLOSE" -> {
                playbackController.hide(true)
            }
            "com.alvatix.premium.WINDOW_INIT" -> {
                playbackController.initVideoPlayer()
            }
            "com.alvatix.premium.WINDOW_PLAY" -> {
                // The close click is bound before the views go to the controller, and the
                // notification is built only after installViews.
                if (remoteViews != null) {
                    val closeIntent = createCloseIntent()
                    remoteViews!!.setOnClickPendingIntent(R.id.a61, PendingIntent.getService(applicationContext, 0, closeIntent, 0))
                }
                playbackController.installViews(remoteViews)
                notification = createNotification()
                Logger.log("WindowPlaybackService.onStartCommand")
                // Id 101 is the same id updateRemoteView notifies with, so later updates replace
                // this notification.
                startForeground(101, notification)

                playbackController.installPlayInfo(intent)

                // for analytics
                val videoPlayInfo = intent.getParcelableExtra<Parcelable>("video_play_info") as? VideoPlayInfo
                val reportBuilder = ReportEventBuilder.withProperty(ReportEventBuilder.withVideoInfo(ReportPropertyBuilder().setEventName("VideoPlay")
                        .setAction("window_play.start"), videoPlayInfo?.detailInfo),
                        "from", intent.getStringExtra("key.from"))
                reportBuilder.reportEvent()
            }
        }

        return Service.START_NOT_STICKY
    }

    /**
     * Explicitly targets this service, so the notification's PendingIntent comes back through
     * onStartCommand as the close action.
     */
    private fun createCloseIntent(): Intent {
        return Intent("com.alvatix.premium.WINDOW_CLOSE", null, this, WindowPlaybackService::class.java)
    }

    /**
     * 停止后台播放
     */
    private fun stopWindowPlayService() {
        val windowPlayServiceIntent = Intent(this, WindowPlayService::class.java)
        stopService(windowPlayServiceIntent)
    }

    private fun createRemoteViews(): RemoteViews {
        return RemoteViews(packageName, R.layout.mh)
    }

    override fun onBind(intent: Intent): IBinder? = null

    private fun createNotification(): Notification {
        val remoteViews = this.remoteViews ?: createRemoteViews()
        return NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_alvatix)
                .setContent(remoteViews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .build()
    }

    override fun updateRemoteView() {
        Logger.log("WindowPlaybackService.updateRemoteView")
        try {
            // If notify throws, the foreground notification is removed and the controller gets
            // fresh views, with the close action, in a new notification.
            notificationManager?.notify(101, notification)
        } catch (e: Exception) {
            // Recovery order matters: foreground is dropped first, and the new views need the
            // close click bound again because fresh RemoteViews carry none. The controller
            // receives them before the notification is rebuilt and the service re-enters the
            // foreground under the same id.
            removeForeground()
            remoteViews = createRemoteViews()
            remoteViews!!.setOnClickPendingIntent(R.id.a61, PendingIntent.getService(applicationContext, 0, createCloseIntent(), 0))
            playbackController.installViews(remoteViews)
            notification = createNotification()
            startForeground(101, notification)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        playbackController.refreshPlayerSizeIfNeeded()
    }

    override fun removeForeground() {
        // Passing true removes the foreground notification as well.
        stopForeground(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        playbackController.stop()
    }

    private val playbackController: WindowPlaybackController
        get() = playbackControllerLazy.value

    private val notificationManager: NotificationManager?
        get() = notificationManagerLazy.value

    companion object {
        /**
         * The init and hide helpers use a plain startService, while playWindow goes through
         * NavigationManager.
         */
        fun initWindow(context: Context) {
            Intent(context, WindowPlaybackService::class.java).apply {
                action = "com.alvatix.premium.WINDOW_INIT"
                context.startService(this)
            }
        }

        fun hideWindow(context: Context) {
            Intent(context, WindowPlaybackService::class.java).apply {
                action = "com.alvatix.premium.WINDOW_HIDE"
                context.startService(this)
            }
        }

        fun playWindow(context: Context, intent: Intent) {
            // Overwrites the caller's intent in place, keeping its extras such as
            // "video_play_info" and "key.from" for onStartCommand.
            intent.action = "com.alvatix.premium.WINDOW_PLAY"
            intent.component = ComponentName(context, WindowPlaybackService::class.java)
            NavigationManager.startForegroundServiceSafely(context, intent)
        }
    }

}
