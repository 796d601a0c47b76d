package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvatix.premium.NavigationManager;

/**
 * The user's session with the app's server, and the in-app links that need it.
 */
public class AccountManager {
  /**
   * Opens an in-app link when a screen of the app takes it; false when none does, so the caller
   * keeps its page.
   */
  public boolean handleIntent(Context context, Bundle options, Intent intent) {
    if (context == null || intent == null
        || intent.resolveActivity(context.getPackageManager()) == null) {
      return false;
    }
    return NavigationManager.startActivitySafely(context, intent, options);
  }
}
