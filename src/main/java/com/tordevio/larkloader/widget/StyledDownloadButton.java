package com.tordevio.larkloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mobiu.downloader.R;

/**
 * The browser's floating download button. Style 0 downloads, 1 shares, 2 selects several videos.
 */
public class StyledDownloadButton extends TextView {
  private static final int[] LABELS = {R.string.download_button_download,
      R.string.download_button_share, R.string.download_button_multi_select};
  private static final int[] BACKGROUNDS = {R.drawable.download_button_download,
      R.drawable.download_button_share, R.drawable.download_button_multi_select};
  private int style;

  public StyledDownloadButton(Context context) {
    super(context);
  }

  public StyledDownloadButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setButtonStyle(int style) {
    this.style = style;
    setText(LABELS[style]);
    setBackgroundResource(BACKGROUNDS[style]);
  }

  /** The page the button acts on, read out by accessibility services. */
  public void setPageUrl(String pageUrl) {
    setContentDescription(getResources().getString(LABELS[style]) + ": " + pageUrl);
  }
}
