/*
 * Toggles fullscreen by setting both the window's FLAG_FULLSCREEN and the decor view's system UI
 * flags, and undoes both on exit.
 */
package app.download;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Puts a screen into fullscreen (no status or navigation bar) and back.
 */
public final class FullScreenHelper {
  private FullScreenHelper() {}

  public static void setFullScreen(Activity activity, boolean fullScreen) {
    View decor = activity.getWindow().getDecorView();
    if (fullScreen) {
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // IMMERSIVE_STICKY lets a swipe show the bars briefly and then hides them again without
      // clearing these flags.
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } else {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
  }
}
