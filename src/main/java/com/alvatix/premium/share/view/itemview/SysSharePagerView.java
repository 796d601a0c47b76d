/*
 * Shows one page of system share targets as a five-column grid inside a frame. initView creates
 * the RecyclerView, its GridLayoutManager and SysPagerSpacingDecoration once. setItems then stores
 * the click listener and installs a fresh SysShareAdapter, whose cells read that listener when
 * they are bound. The item width in SysShareItemView and the modulo-5 tests in the decoration both
 * assume this column count of 5.
 */
package com.alvatix.premium.share.view.itemview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wandoujia.rpc.R;

import java.util.List;

import app.download.DensityUtil;
import app.download.ShareTarget;

public class SysSharePagerView extends FrameLayout {

  private RecyclerView recyclerView;
  private SysShareItemView.OnSysItemClickListener itemClickListener;

  public SysSharePagerView(Context context) {
    super(context);
    initView(context);
  }

  public SysSharePagerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SysSharePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    recyclerView = new RecyclerView(context);
    addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
    recyclerView.addItemDecoration(new SysPagerSpacingDecoration(context));
  }

  /**
   * The listener is stored before the adapter is set, so the cells the new adapter binds already
   * see it. Returns this so the call can be chained.
   */
  public SysSharePagerView setItems(List<ShareTarget> items, SysShareItemView.OnSysItemClickListener listener) {
    this.itemClickListener = listener;
    recyclerView.setAdapter(new SysShareAdapter(items));
    return this;
  }

  class SysShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShareTarget> items;

    public SysShareAdapter(List<ShareTarget> items) {
      this.items = items;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the new
      // cell.
      RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new SysShareItemView(parent.getContext())){};
      return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ShareTarget item = getItem(position);
      SysShareItemView shareItemView = (SysShareItemView) holder.itemView;
      shareItemView.bind(item, itemClickListener);
    }

    /**
     * Out-of-range positions give null, which SysShareItemView.bind shows as an empty cell; a null
     * list gives a count of zero.
     */
    private ShareTarget getItem(int position) {
      if (position >= 0 && position < getItemCount()) {
        return items.get(position);
      }
      return null;
    }

    @Override public int getItemCount() {
      return items != null ? items.size() : 0;
    }
  }

  /**
   * In left-to-right layout the first column gets left 8dp and right 4dp, the last column gets
   * left 4dp and right 8dp, and middle columns get 4dp on each side. Neighbours therefore sit 8dp
   * apart and the row ends sit 8dp from the edges: 48dp in all, the same six 8dp gaps
   * SysShareItemView subtracts from the screen width. Every cell also gets 24dp on top and nothing
   * below.
   */
  static class SysPagerSpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int innerSpacing;
    private int topSpacing;
    private boolean isRtl;
    private int rightSpacing;
    private int doubleInnerSpacing;

    public SysPagerSpacingDecoration(Context context) {
      topSpacing = DensityUtil.dpToPx(context, 24);
      edgeSpacing = DensityUtil.dpToPx(context, 4);
      rightSpacing = edgeSpacing;
      innerSpacing = edgeSpacing * 2;
      doubleInnerSpacing = edgeSpacing * 2;

      isRtl = context.getResources().getBoolean(R.bool.is_right_to_left);
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      outRect.left = edgeSpacing;
      outRect.right = rightSpacing;
      outRect.top = topSpacing;

      if(isRtl) {
        // Right-to-left layout mirrors the values, so column 0 gets left 4dp and right 8dp. If
        // getChildAdapterPosition reports -1, then -1 % 5 is -1 in Java but (position + 1) % 5 is
        // 0, so the view takes the last-column offsets.
        if( position % 5 == 0) {
          outRect.left = edgeSpacing;
          outRect.right = innerSpacing;
        } else if((position + 1) % 5 == 0) {
          outRect.left = doubleInnerSpacing;
          outRect.right = rightSpacing;
        }
      } else {
        if(position % 5 == 0) {
          outRect.left = innerSpacing;
          outRect.right = rightSpacing;
        } else if((position + 1) % 5 == 0) {
          outRect.left = edgeSpacing;
          outRect.right = doubleInnerSpacing;
        }
      }

    }
  }
}
