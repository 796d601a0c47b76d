/*
 * Dialog fragment listing the videos of a BatchDownloadInfo. Each video is labelled by its title,
 * or by its source URL when the title is empty. Tapping one sends that video's source URL to
 * DownloadDialogHelper.startDownload. showDialog sets the info straight on the field, not through
 * fragment arguments.
 */
package com.alvatix.premium.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.mobiu.downloader.R;

import java.util.List;

import app.download.BatchDownloadInfo;
import app.download.DownloadDialogHelper;

/**
 * Lists a page's videos; the one picked opens in the format chooser to be downloaded.
 */
public class BatchDownloadFormatFragment extends DialogFragment {
  /**
   * Kept only in memory, so it is null when the system recreates the fragment from saved state.
   */
  private BatchDownloadInfo info;

  public static void showDialog(FragmentManager manager, BatchDownloadInfo info, String scene) {
    BatchDownloadFormatFragment fragment = new BatchDownloadFormatFragment();
    fragment.info = info;
    fragment.show(manager, scene);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (info == null) {
      // Recreated without its videos: nothing to offer.
      dismissAllowingStateLoss();
      // onCreateDialog must still return a Dialog, so an empty one stands in while the dismissal
      // takes effect.
      return new AlertDialog.Builder(getActivity()).create();
    }
    // Final so the click listener can index it; the tapped position matches the labels array built
    // from this same list.
    final List<VideoInfo> items = info.getItems();
    String[] labels = new String[items.size()];
    for (int i = 0; i < items.size(); i++) {
      VideoInfo item = items.get(i);
      // TextUtils.isEmpty counts both null and "" as empty, so either falls back to the source
      // URL.
      labels[i] = TextUtils.isEmpty(item.getTitle()) ? item.getSourceUrl() : item.getTitle();
    }
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.batch_download_title)
        .setItems(labels, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            DownloadDialogHelper.startDownload(items.get(which).getSourceUrl());
          }
        })
        .setNegativeButton(com.wandoujia.rpc.R.string.cancel, null)
        .create();
  }
}
