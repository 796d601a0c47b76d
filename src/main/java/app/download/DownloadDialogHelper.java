/*
 * Starts a download from a URL. Extraction of the video info begins at once, and the format
 * chooser opens over the front activity with the extraction task as its callback, tagged as coming
 * from the web.
 */
package app.download;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;

/**
 * Starts the download of a URL through the format chooser over the screen in front.
 */
public final class DownloadDialogHelper {
  private DownloadDialogHelper() {}

  public static void startDownload(String url) {
    Activity activity = PhoenixApplication.getTopActivity();
    // The fragment manager needs a live FragmentActivity; without one, nothing starts.
    if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
      return;
    }
    VideoInfoExtractTask task = new VideoInfoExtractTask(PhoenixApplication.getExtractor(), url);
    task.startTask();
    new ChooseFormatPopupFragment.Builder(
        ((FragmentActivity) activity).getSupportFragmentManager(), url)
        .setCallback(task)
        .setJumpFrom("jump_from_web")
        .build()
        .show();
  }
}
