package app.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The app's notification channels as the system holds them (API 26 and up). */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    /** Creates the channels that pushes and downloads post to (API 26 and up); existing ones stay. */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("Channel_Id_General",
                context.getString(com.mobiu.downloader.R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("Channel_Id_Download",
                context.getString(com.mobiu.downloader.R.string.notification_channel_download), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("Channel_Id_High_Priority",
                context.getString(com.mobiu.downloader.R.string.notification_channel_high_priority), NotificationManager.IMPORTANCE_HIGH));
    }

    /** Whether the channel exists and the user has not blocked it. */
    public static boolean hasChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager == null ? null : manager.getNotificationChannel(channelId);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
