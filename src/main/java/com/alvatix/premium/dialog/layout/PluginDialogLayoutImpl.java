/*
 * Abstract dialog body for downloading a plugin, driven by a DialogDelegate host: createView
 * inflates the layout, binds its views and wires the four buttons to abstract hooks that a
 * subclass implements. The subclass then switches the body between three states through
 * showConfirmState, showDownloadingState and showRetryState. Each of these records a number in
 * state and toggles which buttons and panels are visible. Any Rx subscription a subclass stores in
 * subscription is cancelled when the view is built, dismissed or destroyed, so work tied to the
 * dialog stops with it.
 */
package com.alvatix.premium.dialog.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.views.SegmentedProgressBar;

import app.download.DialogDelegate;
import app.download.PluginStateHolder;

import rx.Subscription;

public abstract class PluginDialogLayoutImpl implements DialogDelegate {


  @BindView(R.id.content)
  TextView contentTv;
  @BindView(com.mobiu.downloader.R.id.vh)
  protected ImageView bannerImg;
  @BindView(com.mobiu.downloader.R.id.v_)
  protected SegmentedProgressBar mProgressBar;
  @BindView(R.id.cancel)
  TextView cancelTv;
  @BindView(com.mobiu.downloader.R.id.ve)
  TextView retryTv;
  @BindView(com.mobiu.downloader.R.id.tj)
  TextView downloadTv;
  @BindView(com.mobiu.downloader.R.id.vi)
  View downloadingLayout;
  @BindView(com.mobiu.downloader.R.id.vj)
  protected TextView downloadingTv;
  @BindView(com.mobiu.downloader.R.id.vb)
  TextView hideTv;

  @BindView(com.mobiu.downloader.R.id.vg)
  View mContentView;

  @BindView(com.mobiu.downloader.R.id.vf)
  View mMaskView;

  protected View rootView;
  /**
   * True from createView until onDismiss or onDestroy runs, so subclasses can tell whether the
   * dialog is still on screen.
   */
  protected boolean shown;
  /**
   * Subclasses store their running Rx work here so that dismiss, destroy and the next createView
   * can stop it.
   */
  protected Subscription subscription;
  /**
   * Current display state: 1 is confirm, 2 is downloading and 3 is retry. It stays 0 until a show
   * method runs.
   */
  protected int state;
  protected Context context;
  protected AlvatixDialog dialog;

  @Override
  public View createView(Context context, AlvatixDialog dialog) {
    shown = true;
    this.context = context;
    this.dialog = dialog;

    // Views must be bound here before any show*State call, because those methods dereference the
    // bound fields.
    rootView = LayoutInflater.from(context).inflate(R.layout.h9, null);
    ButterKnife.bind(this, rootView);
    // Hide and cancel both close the dialog first and then call their hook. Retry and download
    // below leave the dialog open, so the next state appears in place.
    hideTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (PluginDialogLayoutImpl.this.dialog != null) {
          PluginDialogLayoutImpl.this.dialog.dismiss();
        }
        onHide();
      }
    });
    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (PluginDialogLayoutImpl.this.dialog != null) {
          PluginDialogLayoutImpl.this.dialog.dismiss();
        }
        onCancel();
      }
    });
    retryTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRetry();
      }
    });
    downloadTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDownload();
      }
    });
    // Drops any subscription left from an earlier use of this object before the new view is handed
    // back.
    release();
    return rootView;
  }


  @Override
  public void onDismiss() {
    shown = false;
    cancelSubscription();
  }


  @Override
  public void onDestroy() {
    shown = false;
    cancelSubscription();
  }

  protected void showConfirmState(int resId) {
    state = 1;

    cancelTv.setVisibility(View.VISIBLE);
    downloadTv.setVisibility(View.VISIBLE);
    retryTv.setVisibility(View.GONE);
    hideTv.setVisibility(View.GONE);
    downloadingLayout.setVisibility(View.GONE);

    contentTv.setVisibility(View.VISIBLE);
    contentTv.setText(resId);
  }

  protected void showRetryState(int resId) {
    state = 3;

    cancelTv.setVisibility(View.VISIBLE);
    downloadTv.setVisibility(View.GONE);
    hideTv.setVisibility(View.GONE);
    retryTv.setVisibility(View.VISIBLE);
    downloadingLayout.setVisibility(View.GONE);

    contentTv.setVisibility(View.VISIBLE);
    contentTv.setText(resId);

  }

  protected void showDownloadingState(String text, int progress) {
    // Sets a shared static flag that outlives this dialog; nothing in this class resets it.
    PluginStateHolder.active=true;
    state = 2;

    cancelTv.setVisibility(View.GONE);
    downloadTv.setVisibility(View.GONE);
    retryTv.setVisibility(View.GONE);
    hideTv.setVisibility(View.VISIBLE);
    downloadingLayout.setVisibility(View.VISIBLE);

    contentTv.setVisibility(View.GONE);

    mProgressBar.setProgress(progress);
    downloadingTv.setText(text);
  }


  /**
   * Only a live subscription is unsubscribed and cleared; one that has already ended stays
   * referenced.
   */
  private void cancelSubscription() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  public void release() {
    cancelSubscription();
  }

  public abstract void onHide();

  public abstract void onCancel();

  public abstract void onRetry();

  public abstract void onDownload();

  @Override
  public void onShown() {

  }

  @Override
  public View getContentView() {
    return mContentView;
  }

  @Override
  public View getMaskView() {
    return mMaskView;
  }
}
