/*
 * Draws one share cell, made of a coloured circle, an icon and a label, and reports taps on it.
 * Whichever constructor runs, initView inflates the cell's layout into this view, binds the three
 * child views and fixes the width at 68dp. setItem then fills those views and records the item
 * that the click handler passes on.
 */
package com.alvatix.premium.share.view.itemview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.premium.views.CircleView;

import app.download.DensityUtil;
import app.download.ShareItem;

public class ShareAlvatixItemView extends ConstraintLayout {

  @BindView(R.id.share_item_circle) CircleView circleView;
  @BindView(R.id.share_item_logo) ImageView logoImage;
  @BindView(R.id.share_item_name) TextView nameTv;
  private ShareItem currentItem;
  private OnItemClickListener clickListener;

  public ShareAlvatixItemView(Context context) {
    super(context);
    initView(context);
  }

  public ShareAlvatixItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public ShareAlvatixItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.kj, this);
    ButterKnife.bind(this, this);
    setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(context, 68), ViewGroup.LayoutParams.WRAP_CONTENT));

    // The listener is read when the tap happens, so setOnItemClickListener may come before or
    // after setItem. With no listener the tap is dropped, and the item passed on can be null.
    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        if(clickListener != null) {
          clickListener.onItemClick(currentItem);
        }
      }
    });
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.clickListener = listener;
  }

  public void setItem(ShareItem item) {
    currentItem = item;
    if(null != item) {
      nameTv.setText(item.label);
      circleView.setBackgroundColor(item.colorRes);
      logoImage.setImageResource(item.iconRes);
    } else {
      // A null item clears the label and icon and paints the circle with a fixed colour resource,
      // so a reused cell keeps nothing from its last item.
      nameTv.setText("");
      logoImage.setImageBitmap(null);
      circleView.setBackgroundColor(getResources().getColor(R.color.h9));
    }
  }

  public interface OnItemClickListener {
    void onItemClick(ShareItem item);
  }
}
