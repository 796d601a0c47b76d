/*
 * Supplies the text and the file path for a share intent. requestFilePath starts a background
 * AsyncTask that gets the share file's path from ShareFileUtils and hands it to the latest
 * listener on the main thread. appendShareText writes a plain-text message built from the dialog
 * layout's share message into the intent. cancelLoading stops a running task so that its result is
 * never delivered.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl;
import com.wandoujia.rpc.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A implementation of {@link ShareTextLoadable}, use {@link AsyncTask} to load
 * the share file path.
 */
public class ShareTextLoader implements ShareTextLoadable {

  // Load target async task
  private LoadPathTask loadTask;

  private Context context;

  private Listener listener;

  private AbsShareDialogLayoutImpl dialogLayout;

  private String from;

  public ShareTextLoader(Context context, AbsShareDialogLayoutImpl dialogLayout, String from) {
    this.context = context;
    this.dialogLayout = dialogLayout;
    this.from = from;
  }

  @Override
  public void requestFilePath(String path, Listener listener) {
    // When a path is given, nothing is loaded here and the listener is not called.
    this.listener = listener;
    // A load starts only when no path was given and no unfinished task exists. A repeated
    // empty-path request while a task is unfinished just replaces the listener, so the pending
    // result goes to the newest listener.
    if (TextUtils.isEmpty(path)
        && (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)){
      loadTask = new LoadPathTask(context);
      loadTask.execute();
    }
  }

  @Override
  public boolean appendShareText(String packageName, String className, Intent actionIntent, String path) {
    String shareLinkTitle =
        Config.getShareApkLinkSubtitle(context.getString(R.string.share_download));
    String message;
    // For this one package, the link added to the text is the layout's default share URL instead
    // of the given path.
    if(TextUtils.equals(packageName, "com.facebook.katana")){
      String extraShareUrl = AbsShareDialogLayoutImpl.defaultShareUrl;
      message = AbsShareDialogLayoutImpl.buildShareText(
          dialogLayout.getShareMessage(),
          shareLinkTitle,
          extraShareUrl);
    } else if (TextUtils.equals(from, "change_log")) {
      message = dialogLayout.getShareMessage();
    } else {
      message = AbsShareDialogLayoutImpl.buildShareText(
          dialogLayout.getShareMessage(),
          shareLinkTitle,
          path);
    }
    actionIntent.setType("text/plain");
    actionIntent.putExtra(Intent.EXTRA_TEXT, message);
    return true;
  }

  @Override
  public void cancelLoading() {
    // cancel(false) does not interrupt the background work. AsyncTask then skips onPostExecute, so
    // no path reaches the listener. Clearing loadTask lets the next empty-path request start a new
    // task.
    if (loadTask == null || loadTask.isCancelled()) {
      return;
    }
    loadTask.cancel(false);
    loadTask = null;
  }

  /**
   * An inner class, so deliverPath reads the outer listener at delivery time and reaches the
   * listener set most recently.
   */
  class LoadPathTask extends AsyncTask<Void, Void, String> {

    /**
     * A weak reference, so the running task does not keep the context alive. If the context is
     * collected, the load returns null.
     */
    WeakReference<Context> contextRef;

    LoadPathTask(Context context) {
      contextRef = new WeakReference<Context>(context);
    }

    protected String loadFilePath(Void... voids) {
      if (contextRef == null || contextRef.get() == null) {
        return null;
      }

      File shareFile = ShareFileUtils.getShareFile(contextRef.get());
      return shareFile == null ? null : shareFile.getPath();
    }

    protected void deliverPath(String path) {
      // A null path means that no file or context was found. The listener is then not called at
      // all.
      if (path == null) {
        return;
      }

      if (listener != null) {
        listener.onPathLoaded(isCancelled(), path);
      }
    }

    @Override
    protected String doInBackground(Void... voids) {
      return loadFilePath(voids);
    }

    @Override
    protected void onPostExecute(String result) {
      deliverPath(result);
    }
  }
}
