package app.download;

import android.content.Context;
import android.content.Intent;

import com.alvatix.premium.NavigationManager;

/**
 * Starts an intent on behalf of a page, telling the target which page sent it ("pos").
 */
public class IntentRouter {
  public void route(Context context, Intent intent, String page) {
    intent.putExtra("pos", page);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    NavigationManager.safeStartActivity(context, intent);
  }
}
