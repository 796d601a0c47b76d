/*
 * A plugin dialog for torrents. setDownloadInfo has to be called before the download completes,
 * because those values are handed to the torrent screen at the end. Showing the dialog asks for
 * confirmation first. onDownload, which retry also reaches, fetches the plugin on an IO thread
 * into a .part file, reports the percent on the main thread and renames the file into place on
 * success. The dialog then closes and the torrent format screen opens.
 */
package app.download;

import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.layout.PluginDialogLayoutImpl;
import com.alvatix.premium.movie.model.detail.DownloadResource;
import com.alvatix.premium.movie.model.detail.MovieDetail;
import com.mobiu.downloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Offers to download the torrent plugin from the app's server; once it is there, the torrent
 * dialog for the magnet link opens.
 */
public class TorrentPluginDialog extends PluginDialogLayoutImpl {
    private String title;
    private String url;
    private MovieDetail movieDetail;
    private DownloadResource resource;
    private boolean mayDeleteOriginalFile;

    public void setDownloadInfo(String title, String url, MovieDetail movieDetail, DownloadResource resource, boolean mayDeleteOriginalFile) {
        this.title = title;
        this.url = url;
        this.movieDetail = movieDetail;
        this.resource = resource;
        this.mayDeleteOriginalFile = mayDeleteOriginalFile;
    }

    @Override
    public void onShown() {
        showConfirmState(R.string.torrent_plugin_needed);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRetry() {
        // Retry restarts the whole download from zero; the failed attempt's .part file has already
        // been deleted.
        onDownload();
    }

    /** Downloads the plugin into its folder, showing the percent; failure offers a retry. */
    @Override
    public void onDownload() {
        showDownloadingState(context.getString(R.string.downloading_plugin, 0), 0);
        // The subscription goes into the inherited field. Unsubscribing stops the copy loop at its
        // next chunk, and that attempt then ends as an error.
        subscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                File target = PluginIdentity.TORRENT.getFile();
                // Bytes go to a sibling .part file, so a partial download never sits at the
                // plugin's own path; the rename below moves it there only once it is complete.
                File part = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(Config.getApiBaseUrl() + "plugins/torrent").openConnection();
                    // Any status other than 200 counts as failure, and the code goes into the
                    // message.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // The length is -1 when the server doesn't send one, and the percent then
                    // stays at 0 throughout.
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0 && !subscriber.isUnsubscribed()) {
                            out.write(buf, 0, n);
                            done += n;
                            // For example, 4,096,000 of 8,192,000 bytes gives 50. done * 100 is
                            // computed in long, so large files don't overflow before the division.
                            subscriber.onNext(total > 0 ? (int) (done * 100 / total) : 0);
                        }
                    }
                    // A cancel during the copy or a failed rename is thrown as an error, so the
                    // catch below removes the .part file.
                    if (subscriber.isUnsubscribed() || !part.renameTo(target)) {
                        throw new java.io.IOException("plugin not saved");
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Every failure, including the mkdirs, network and HTTP status cases, removes
                    // the partial file before reporting the error.
                    part.delete();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer percent) {
                showDownloadingState(context.getString(R.string.downloading_plugin, percent), percent);
            }

            @Override
            public void onError(Throwable e) {
                // Leaves the dialog in the retry state, whose action calls onRetry.
                showRetryState(R.string.plugin_download_failed);
            }

            @Override
            public void onCompleted() {
                // Guarded because the inherited dialog field can be null here.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Passes on the values stored by setDownloadInfo unchanged.
                NavigationManager.openTorrentFormat(context, title, url, movieDetail, resource, mayDeleteOriginalFile);
            }
        });
    }
}
