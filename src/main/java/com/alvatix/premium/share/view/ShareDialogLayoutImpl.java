/*
 * Builds the body of a share dialog as two horizontal rows of share targets: one row from the
 * subclass's copyLink list and one from ShareTargets text targets. ShareItemAdapter draws each row
 * with ShareAlvatixItemView cells, and HorizontalSpaceDecoration spaces them. A tap on a cell
 * reaches onApkItemClick or onLinkItemClick, which subclasses supply. createView stores the dialog
 * and context that onDismiss later hands to ShareDismissHelper, so it must run first.
 * shareBySystem and onDismiss share the closePending flag to choose the dismiss path.
 */
package com.alvatix.premium.share.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.share.view.itemview.ShareAlvatixItemView;
import com.wandoujia.base.utils.CollectionUtils;
import com.wandoujia.base.utils.SystemUtil;

import java.util.List;

import app.download.DensityUtil;
import app.download.ShareDismissHelper;
import app.download.ShareItem;
import app.download.ShareTargets;

public abstract class ShareDialogLayoutImpl extends AbsShareDialogLayoutImpl {

  @BindView(R.id.vq) protected ImageView logoImage;
  @BindView(com.wandoujia.rpc.R.id.cancel) View cancelTv;
  @BindView(R.id.vr) protected TextView apkTitleTv;
  @BindView(R.id.vt) protected TextView linkTitleTv;
  @BindView(R.id.vs) RecyclerView apkRecyclerView;
  @BindView(R.id.vu) RecyclerView linkRecyclerView;
  @BindView(R.id.vo) View mContentView;
  @BindView(R.id.vn) View mMaskView;
  private View rootView;
  /**
   * Set by shareBySystem and used up by the next onDismiss. It decides whether the dialog closes
   * through ShareDismissHelper or through the default path.
   */
  protected boolean closePending;

  /**
   * Calls the parent first, then stores the dialog and context and binds the inflated layout, so
   * every bound field is set before any listener or adapter below uses it. The layout is inflated
   * with a null parent, so its root carries no parent layout params.
   */
  @Override public View createView(Context context, final AlvatixDialog dialog) {
    super.createView(context, dialog);
    this.dialog = dialog;
    this.context = context;
    rootView = LayoutInflater.from(context).inflate(R.layout.ha, null);
    ButterKnife.bind(this, rootView);
    // Giving the panel its own listener consumes taps inside it, so they are not delivered to the
    // views behind the panel.
    mContentView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Swallow clicks on the content area.
      }
    });

    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        dismiss();
      }
    });

    // A null or empty shareText falls back to a string resource, so later code sees a non-empty
    // default.
    if (TextUtils.isEmpty(shareText)) {
      shareText = context.getString(com.wandoujia.rpc.R.string.share_alvatix);
    }

    // When the subclass returns null or an empty list, the first row and its title are hidden and
    // no adapter is set for it. Otherwise the items become a horizontal list whose taps go to
    // onApkItemClick.
    List<ShareItem> apks = copyLink();
    if (CollectionUtils.isEmpty(apks)) {
      apkTitleTv.setVisibility(View.GONE);
      apkRecyclerView.setVisibility(View.GONE);
    } else {
      LinearLayoutManager apkLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      apkRecyclerView.setLayoutManager(apkLayoutManager);
      apkRecyclerView.setAdapter(new ShareItemAdapter(apks, new ShareAlvatixItemView.OnItemClickListener() {
        @Override public void onItemClick(ShareItem item) {
          onApkItemClick(item);
        }
      }));
      apkRecyclerView.addItemDecoration(new HorizontalSpaceDecoration(context));
    }


    // The second row is shown in every case; if ShareTargets returns nothing, the adapter simply
    // reports zero items.
    List<ShareItem> items = ShareTargets.getTextShareItems(context);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    linkRecyclerView.setLayoutManager(layoutManager);
    linkRecyclerView.setAdapter(new ShareItemAdapter(items, new ShareAlvatixItemView.OnItemClickListener() {
      @Override public void onItemClick(ShareItem item) {
        onLinkItemClick(item);
      }
    }));
    linkRecyclerView.addItemDecoration(new HorizontalSpaceDecoration(context));
    return rootView;
  }


  /**
   * Supplies the first row's items; returning null or an empty list hides that row.
   */
  public abstract List<ShareItem> copyLink();

  public abstract void onApkItemClick(ShareItem item);

  public abstract void onLinkItemClick(ShareItem item);

  /**
   * Raises the flag only after the parent share call has run. The next onDismiss then closes the
   * whole dialog instead of taking the default dismiss path.
   */
  @Override protected void shareBySystem() {
    super.shareBySystem();
    closePending = true;
  }

  @Override public void onDismiss() {
    // The flag is cleared before the helper call, so a later onDismiss falls back to the parent
    // behaviour.
    if (closePending) {
      closePending = false;
      /**
       * shareBySystem的手动关闭，无论是否点击发送，
       * 都应当关闭Dialog
       */
      ShareDismissHelper.dismiss(SystemUtil.getActivityFromContext(context),
          shareSource, dialog.isNeedCloseByFinishEvent(), dismissListener);
      // The listener is cleared after it is handed to the helper, so a later dismiss cannot pass
      // the same listener again.
      dismissListener = null;
    } else {
      super.onDismiss();
    }
  }

  @Override public View getContentView() {
    return mContentView;
  }

  @Override public View getMaskView() {
    return mMaskView;
  }

  /**
   * All spacing is derived from 8dp: every cell gets 16dp on top, 8dp below and 8dp on each side,
   * and the end cells get 16dp on their outer side. In left-to-right layout, position 0 gets left
   * 16 and right 8, middle cells get 8 and 8, and the last cell gets 8 and 16, so neighbours sit
   * 16dp apart, the same as at both ends. Right-to-left layout swaps this: the first cell gets
   * left 8 and right 16, and the last cell gets left 16 and right 8.
   */
  static class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int innerSpacing;
    private int bottomSpacing;
    private int topSpacing;
    private boolean isRtl;
    private int doubleInnerSpacing;
    private int edgeDoubleSpacing;

    public HorizontalSpaceDecoration(Context context) {
      edgeSpacing = DensityUtil.dpToPx(context, 8);
      topSpacing = DensityUtil.dpToPx(context, 16);
      bottomSpacing = DensityUtil.dpToPx(context, 8);
      innerSpacing = edgeSpacing;
      doubleInnerSpacing = edgeSpacing * 2;
      edgeDoubleSpacing = edgeSpacing * 2;

      isRtl = context.getResources().getBoolean(com.wandoujia.rpc.R.bool.is_right_to_left);
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      outRect.left = edgeSpacing;
      outRect.right = innerSpacing;
      outRect.top = topSpacing;
      outRect.bottom = bottomSpacing;
      // In both directions position 0 is tested before the last position, so a one-item row gets
      // the wide margin only on its first-item side.
      if(isRtl) {
        if (position == 0) {
          outRect.left = edgeSpacing;
          outRect.right = doubleInnerSpacing;
        } else if (position == parent.getAdapter().getItemCount()  - 1) {
          outRect.left = edgeDoubleSpacing;
          outRect.right = innerSpacing;
        }
      } else {
        if (position == 0) {
          outRect.left = doubleInnerSpacing;
          outRect.right = innerSpacing;
        } else if (position == parent.getAdapter().getItemCount()  - 1) {
          outRect.left = edgeSpacing;
          outRect.right = edgeDoubleSpacing;
        }
      }

    }
  }

  /**
   * Both rows use this adapter; it keeps the list as passed, and each cell it creates gets the
   * same listener.
   */
  static class ShareItemAdapter extends RecyclerView.Adapter<ShareItemViewHolder> {

    private List<ShareItem> items;
    private ShareAlvatixItemView.OnItemClickListener clickListener;

    public ShareItemAdapter(List<ShareItem> items, ShareAlvatixItemView.OnItemClickListener clickListener) {
      this.items = items;
      this.clickListener = clickListener;
    }

    @Override public int getItemCount() {
      // A null list counts as empty, so the row shows nothing instead of failing.
      return items != null ? items.size() : 0;
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    public ShareItemViewHolder createHolder(ViewGroup parent, int viewType) {
      ShareAlvatixItemView itemView = new ShareAlvatixItemView(parent.getContext());
      itemView.setOnItemClickListener(clickListener);
      return new ShareItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShareItemViewHolder viewHolder, int position) {
      bindHolder(viewHolder, position);
    }

    public void bindHolder(ShareItemViewHolder viewHolder, int position) {
      viewHolder.bind(getItem(position));
    }

    /**
     * Out-of-range positions yield null, which ShareAlvatixItemView.setItem turns into a blank
     * cell.
     */
    private ShareItem getItem(int position) {
      if (position >= 0 && position < getItemCount()) {
        return items.get(position);
      }
      return null;
    }
  }

  static class ShareItemViewHolder extends RecyclerView.ViewHolder {

    ShareAlvatixItemView shareItemView;

    public ShareItemViewHolder(View itemView) {
      super(itemView);
      // The cast requires a ShareAlvatixItemView, which createHolder always passes in.
      shareItemView = (ShareAlvatixItemView) itemView;
    }

    public void bind(ShareItem item) {
      shareItemView.setItem(item);
    }
  }

}
