package app.download;

import android.content.Intent;

/**
 * An intent that a page asks the app to start.
 */
public class ActionParams {
  public final Intent intent;

  public ActionParams(Intent intent) {
    this.intent = intent;
  }
}
