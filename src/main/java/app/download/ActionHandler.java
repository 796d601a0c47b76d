/*
 * Dispatches page requests. handleActionData routes an ActionData by its action string, and
 * handleActionParams starts a ready-made intent through NavigationManager. A null activity, data,
 * url, params or intent makes the call a no-op, and unknown action strings are ignored.
 */
package app.download;

import android.app.Activity;
import android.content.Context;

import com.alvatix.premium.NavigationManager;

/**
 * Carries out the actions a page asks for. Downloads need the extractor plugin; without it they
 * are refused.
 */
public class ActionHandler {
  private final ExtractorPlugin extractorPlugin;

  public ActionHandler(ExtractorPlugin extractorPlugin) {
    this.extractorPlugin = extractorPlugin;
  }

  public void handleActionData(Activity activity, ActionData data) {
    if (activity == null || data == null || data.url == null) {
      return;
    }
    if ("download".equals(data.action)) {
      // Without the plugin the download request is dropped with no message to the user.
      if (extractorPlugin != null) {
        DownloadDialogHelper.startDownload(data.url);
      }
    } else if ("open".equals(data.action)) {
      NavigationManager.openWebPage(activity, data.url, null, false, "webview_action");
    }
  }

  public void handleActionParams(Context context, ActionParams params) {
    if (context != null && params != null && params.intent != null) {
      NavigationManager.safeStartActivity(context, params.intent);
    }
  }
}
