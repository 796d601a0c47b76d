/*
 * Builds the content of a dialog for a magnet link through the DialogDelegate calls. createView
 * binds the layout and fills in the title and size from the link's dn and xl parameters. onShown
 * starts loading the torrent's files, and onDestroy stops that load. TorrentEngine.listFiles runs
 * on an IO thread and its list is shown on the main thread with every file selected; Download
 * stays enabled while at least one file is selected. Download swaps the list for a
 * DownloadPathPanel, whose Download passes the files, the folder and the origin to
 * TorrentEngine.download and closes the dialog.
 */
package com.alvatix.premium.dialog.layout;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.premium.activity.ChooseDownloadPathActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.movie.model.detail.DownloadResource;
import com.alvatix.premium.movie.model.detail.MovieDetail;
import com.alvatix.premium.views.LoadingTorrentView;
import com.mobiu.downloader.R;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.utils.TextUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.download.DialogDelegate;
import app.download.DownloadPathPanel;

import com.alvatix.premium.views.TorrentFileItemView;
import com.alvatix.torrent.TorrentEngine;
import com.alvatix.torrent.model.TorrentFileTree;

import java.util.List;
import java.util.concurrent.Callable;

import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The torrent dialog of a magnet link: its name and size from the link, and the torrent's file
 * list from the torrent plugin's engine; a failed fetch ends in the retry state. Download, with
 * files chosen, opens the folder panel, whose Download hands the chosen files and the folder to
 * the engine.
 */
public class TorrentFilesDialogLayoutImpl implements DialogDelegate {
    @BindView(R.id.uv)
    View mContentView;
    @BindView(R.id.uu)
    View mMaskView;
    @BindView(R.id.uw)
    View mLoadingView;
    @BindView(R.id.ji)
    LoadingTorrentView mLoadingTorrentView;
    @BindView(R.id.p7)
    View mHeaderView;
    @BindView(R.id.j4)
    View mFormatContainer;
    @BindView(R.id.ux)
    View mFormatView;
    @BindView(R.id.vz)
    View mStubContainer;
    @BindView(R.id.v0)
    RecyclerView mRecyclerView;
    @BindView(R.id.uy)
    TextView mDownView;
    @BindView(R.id.v2)
    View mConfirmView;
    @BindView(R.id.v1)
    View mConfirmContainer;
    @BindView(com.wandoujia.rpc.R.id.info)
    TextView info;
    @BindView(R.id.tf)
    TextView chooseInfo;
    @BindView(R.id.qs)
    TextView videoTitle;
    @BindView(R.id.p3)
    TextView metaDetails;
    @BindView(R.id.te)
    ImageView videoThumbnail;
    @BindView(R.id.pj)
    View coverContainer;
    @BindView(R.id.tg)
    View titlePlaceHolder;

    /**
     * The magnet link: parsed for the title and size, and passed to the engine for both the file
     * list and the download.
     */
    private String url;
    /**
     * Origin tag passed to the engine along with the download.
     */
    private String from;
    /**
     * When set, its title is shown in place of the link's dn name.
     */
    private MovieDetail movieDetail;
    /**
     * The current file-list load; it is replaced on each retry and unsubscribed in onDestroy.
     */
    private Subscription subscription;
    /**
     * Null until showFiles runs; the adapter, updateDownView and the download call all share this
     * one list.
     */
    private List<TorrentFileTree> files;
    /**
     * Created on the first Download tap; before that it is null, so setFileName has nothing to
     * update.
     */
    private DownloadPathPanel confirmLayout;

    /**
     * Must be called before createView, which reads url and movieDetail.
     */
    public void setSourceInfo(String url, String from, MovieDetail movieDetail, DownloadResource resource) {
        this.url = url;
        this.from = from;
        this.movieDetail = movieDetail;
    }

    /** The folder chosen for the download. */
    public void setFileName(String directory) {
        // Before the folder panel exists, the chosen folder is dropped.
        if (confirmLayout != null) {
            confirmLayout.setDirectory(directory);
        }
    }

    @Override
    public View createView(Context context, final AlvatixDialog dialog) {
        final View root = LayoutInflater.from(context).inflate(R.layout.torrent_files_dialog, null);
        ButterKnife.bind(this, root);
        // Title order: the movie's title, then the link's dn name, then the raw link.
        String name = magnetParam(url, "dn");
        videoTitle.setText(movieDetail != null ? movieDetail.getTitle() : (name != null ? name : url));
        String length = magnetParam(url, "xl");
        // xl is a length in bytes and is formatted only when it is all digits; a missing value
        // leaves the size blank.
        metaDetails.setText(length != null && TextUtils.isDigitsOnly(length) ? TextUtil.formatSizeInfo(Long.parseLong(length)) : "");
        // Stays off until the file list has loaded and a file is selected.
        mDownView.setEnabled(false);
        mDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirm(root, dialog);
            }
        });
        // Retrying from the failure state runs the whole load again.
        mLoadingTorrentView.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFiles();
            }
        });
        return root;
    }

    private static String magnetParam(String magnet, String key) {
        // Only links starting with "magnet:?" carry parameters; anything else, null included,
        // gives null.
        if (magnet == null || !magnet.startsWith("magnet:?")) {
            return null;
        }
        // Example: for "magnet:?xt=a&dn=My%20Film" with key dn, the pair "dn=My%20Film" splits at
        // '=' and decodes to "My Film". The first matching key wins, and pairs with no '=' or with
        // an empty key are skipped.
        for (String pair : magnet.substring("magnet:?".length()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /** Fetches the file list off the main thread and shows one row per file, all selected. */
    private void loadFiles() {
        mLoadingTorrentView.showLoading();
        // The engine call may block, so it runs on an IO thread; both the result and any error
        // come back on the main thread, where the views can be touched.
        subscription = Observable.fromCallable(new Callable<List<TorrentFileTree>>() {
            @Override
            public List<TorrentFileTree> call() throws Exception {
                return TorrentEngine.listFiles(url);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<TorrentFileTree>>() {
            @Override
            public void call(List<TorrentFileTree> files) {
                // The loading overlay is hidden only when the list arrives.
                mLoadingView.setVisibility(View.GONE);
                showFiles(files);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Any error, including one thrown by listFiles, ends in the retry state.
                mLoadingTorrentView.showFailure();
            }
        });
    }

    /** The folder panel in place of the file list; its Download starts the chosen files there. */
    private void showConfirm(final View root, final AlvatixDialog dialog) {
        // A new panel is built on every Download tap.
        confirmLayout = new DownloadPathPanel(null, mConfirmView, new DownloadPathPanel.Callback() {
            @Override
            public void onCancel() {
                // Cancel brings back the file list and the Download button.
                mConfirmContainer.setVisibility(View.GONE);
                mFormatContainer.setVisibility(View.VISIBLE);
                mDownView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownload(Format format, String directory, String name) {
                // Passes the loaded list, with the selections toggled in its rows, together with
                // the panel's directory and the origin.
                TorrentEngine.download(url, files, directory, from);
                dialog.dismiss();
            }

            @Override
            public void onPathClick(String path) {
                // Opens the folder chooser for a result, starting from the panel's current path.
                ChooseDownloadPathActivity.startForResult(SystemUtil.getActivityFromView(root), path, 0L, false);
            }

            @Override
            public boolean isPathLocked() {
                return false;
            }

            @Override
            public void onPanelClick() {
            }

            @Override
            public void onOverwriteChanged(boolean overwrite) {
            }
        }, true);
        // Starts at the configured root folder until setFileName changes it.
        confirmLayout.setDirectory(Config.getRootDir());
        mConfirmView.findViewById(R.id.zi).setVisibility(View.GONE);
        mFormatContainer.setVisibility(View.GONE);
        mDownView.setVisibility(View.GONE);
        mConfirmContainer.setVisibility(View.VISIBLE);
    }

    /** Download is enabled while a file is chosen. */
    private void updateDownView() {
        // True once any file is selected; an empty list leaves Download disabled.
        boolean chosen = false;
        for (TorrentFileTree file : files) {
            chosen |= file.isSelected();
        }
        mDownView.setEnabled(chosen);
    }

    private void showFiles(List<TorrentFileTree> files) {
        this.files = files;
        // Every file starts selected, so a non-empty list enables Download at once.
        for (TorrentFileTree file : files) {
            file.select(true);
        }
        updateDownView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TorrentFileItemView item = TorrentFileItemView.create(parent);
                // The tag keeps the TorrentFileItemView with its view, so onBindViewHolder can get
                // it back from a plain ViewHolder.
                item.getView().setTag(item);
                return new RecyclerView.ViewHolder(item.getView()) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final TorrentFileItemView item = (TorrentFileItemView) holder.itemView.getTag();
                final TorrentFileTree file = files.get(position);
                item.bindTree(file);
                // A new listener is set on each bind, so a recycled row acts on the file it now
                // shows; a tap flips that file's selection and then rechecks Download.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.updateSelection(!file.isSelected());
                        updateDownView();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // files is assigned before the adapter is set, so it is non-null here.
                return files.size();
            }
        });
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public View getMaskView() {
        return mMaskView;
    }

    @Override
    public void onShown() {
        // Loading starts once the dialog is shown, not when the view is built.
        loadFiles();
    }

    @Override
    public void onDestroy() {
        // Stops a load still in progress so its callbacks no longer reach the views of a closed
        // dialog.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        mLoadingTorrentView.stop();
    }
}
