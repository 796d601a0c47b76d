package app.download;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.mobiu.downloader.R;

/**
 * The toolbar's favourite star: adds or removes the page and says which.
 */
public final class ClipboardHelper {
  private ClipboardHelper() {}

  public static void toggleFavorite(Activity activity, String url, String title) {
    if (activity == null || TextUtils.isEmpty(url)) {
      return;
    }
    boolean added = ShortcutManager.getInstance(activity).toggleFavorite(url);
    Toast.makeText(activity, added ? R.string.favorite_added : R.string.favorite_removed,
        Toast.LENGTH_SHORT).show();
  }
}
