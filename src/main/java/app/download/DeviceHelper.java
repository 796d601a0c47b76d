/*
 * Opens the screen where the user lets this app install packages from unknown sources. On Android
 * O and later that is the per-app screen for this package; before that it is the general security
 * settings.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alvatix.premium.NavigationManager;

/**
 * Opens the system panel where installs from unknown sources are allowed.
 */
public final class DeviceHelper {
  private DeviceHelper() {}

  public static void open(Context context) {
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
          Uri.parse("package:" + context.getPackageName()));
    } else {
      intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }
    NavigationManager.safeStartActivity(context, intent);
  }
}
