/*
 * Popup that lets the user pick a download format and directory through a FileNameInput presenter,
 * and implements DownloadPathEditor by forwarding to that presenter. The presenter is built in
 * onCreateView with a callback. A download forwards the format, directory and file name to the
 * optional FormatCallback and closes the popup. A path tap opens ChooseDownloadPathActivity, and a
 * chosen path returns through onActivityResult into setDirectory. The forwarding methods handle a
 * null presenter, for calls made before the view exists.
 */
package com.alvatix.premium.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.premium.activity.ChooseDownloadPathActivity;
import com.alvatix.premium.views.PopupFragment;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;

import app.download.DownloadPathEditor;
import app.download.DownloadPathPanel;
import app.download.FileNameInput;

public class ChooseDownloadPathPopupFragment extends PopupFragment implements DownloadPathEditor {

  /**
   * Null until onCreateView runs setupPresenter; each editor method checks it before use.
   */
  private FileNameInput presenter;

  private String mimeType;
  private FormatCallback formatCallback;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.kr, container, false);
    setupPresenter(root);
    return root;
  }

  private void setupPresenter(ViewGroup root) {
    presenter = new FileNameInput(root, new DownloadPathPanel.Callback() {
      @Override
      public void onPanelClick() {
        dismiss();
      }

      @Override
      public void onDownload(Format format, String directory, String fileName) {
        if (formatCallback != null) {
          formatCallback.onFormatSelected(format, directory, fileName);
        }
        dismiss();
      }

      @Override
      public void onPathClick(String path) {
        // Opens the directory picker only while the hosting activity is still valid.
        if (SystemUtil.isActivityValid(getActivity())) {
          ChooseDownloadPathActivity.startForResult(ChooseDownloadPathPopupFragment.this, path, 0, false);
        }
      }

      @Override
      public void onOverwriteChanged(boolean overwrite) {

      }

      @Override
      public void onCancel() {

      }

      @Override
      public boolean isPathLocked() {
        return false;
      }
    }, true);
    presenter.setMimeType(mimeType);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void dismiss() {
    // Errors from dismissPopup are handed to ProductionEnv.throwExceptForDebugging instead of
    // leaving this method.
    try {
      dismissPopup();
    } catch (Exception e) {
      ProductionEnv.throwExceptForDebugging(e);
    }
  }

  @Override
  public void setDirectory(String path) {
    if (presenter != null) {
      presenter.setDirectory(path);
    }
  }

  @Override
  public String getDirectory() {
    // Returns null before the view and presenter exist.
    return presenter != null ? presenter.getDirectory() : null;
  }

  @Override
  public String getFileNameIfChanged() {
    // The file name is not exposed or accepted here: this returns null and setFileName ignores its
    // argument.
    return null;
  }

  @Override
  public void setFileName(String fileName) {

  }

  @Override
  public void setFormat(Format format) {
    if (presenter != null) {
      presenter.setFormat(format);
    }
  }

  @Override
  public boolean isChanged() {
    return presenter != null && presenter.isChanged();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A new directory is applied only when the request code is 0x2, the result is RESULT_OK and
    // the "intent_data_path" extra is non-empty; an empty or missing path leaves the directory
    // unchanged.
    if (requestCode == 0x2 && resultCode == Activity.RESULT_OK) {
      String path = data.getStringExtra("intent_data_path");
      if (!TextUtils.isEmpty(path)) {
        setDirectory(path);
      }
    }
  }

  public void setFormatCallback(FormatCallback formatCallback) {
    this.formatCallback = formatCallback;
  }

  /**
   * Receives the user's final choice when the download button is pressed.
   */
  public interface FormatCallback {
    void onFormatSelected(Format format, String directory, String fileName);
  }
}
