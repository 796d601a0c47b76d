/*
 * Renders one cell of the system share grid: an icon over a label for a ShareTarget, plus a click
 * listener that hands that target back. initView sizes the cell for five per row. bind, called for
 * each position, swaps in the target and the listener together.
 */
package com.alvatix.premium.share.view.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;

import app.download.DensityUtil;
import app.download.ShareTarget;

public class SysShareItemView extends LinearLayout{

  @BindView(R.id.a37) ImageView logoImage;
  @BindView(R.id.a38) TextView nameTv;

  private ShareTarget item;
  private OnSysItemClickListener clickListener;

  public SysShareItemView(Context context) {
    super(context);
    initView(context);
  }

  public SysShareItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SysShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    setOrientation(LinearLayout.VERTICAL);
    inflate(context, R.layout.kk, this);
    ButterKnife.bind(this, this);
    // The width leaves room for five cells and six 8dp gaps. On a 1080px screen at 3px per dp, the
    // gaps take 144px, so each cell gets (1080 - 144) / 5 = 187.2, cut to 187px; the height is
    // 80dp.
    int itemWidth = (int) (((DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 8) * 1f * 6) / 5));
    setLayoutParams(new ViewGroup.LayoutParams(itemWidth, DensityUtil.dpToPx(context, 80)));

    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        if(clickListener != null) {
          clickListener.onItemClick(item);
        }
      }
    });
  }

  public void bind(ShareTarget item, OnSysItemClickListener listener) {
    this.item = item;
    this.clickListener = listener;
    // The background is reset first because only the branch without a package name sets it, and a
    // reused cell would otherwise keep the colour.
    logoImage.setBackgroundColor(Color.TRANSPARENT);
    if(null != item) {
      // With a package name, the icon and label come from the installed app through the
      // PackageManager; without one, they come from the target's own icon resource and label.
      if(item.packageName != null) {
        logoImage.setImageDrawable(item.getIcon(getContext()));
        nameTv.setText(item.getLabel(getContext().getPackageManager()));
      } else {
        logoImage.setImageResource(item.iconRes);
        logoImage.setBackgroundColor(getContext().getResources().getColor(R.color.el));
        nameTv.setText(item.label);
      }
    } else {
      nameTv.setText("");
      logoImage.setImageBitmap(null);
    }
  }

  public interface OnSysItemClickListener {
    void onItemClick(ShareTarget shareTarget);
  }


}
