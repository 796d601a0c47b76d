/*
 * Shows every share target in a paged grid inside a dialog, ten targets per page, with a dot
 * indicator tied to the pager. createView inflates the sheet layout and binds its views. It then
 * gives the pager an adapter that slices targets per page and routes each tap to
 * handleShareTarget. That handler fills the intent through shareWithIntent, which defers to
 * prepareShareIntent.
 */
package com.alvatix.premium.share.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.share.view.itemview.SysShareItemView;
import com.alvatix.premium.share.view.itemview.SysSharePagerView;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.mobiu.downloader.R;
import com.phoenix.view.CommonViewPager;

import java.util.List;

import app.download.ShareTarget;

/**
 * The system share pages: every app that takes the shared text, ten to a page (two rows of five),
 * with a dot per page. A tap shares the text (with its link) to that app.
 */
public class SysShareDialogLayoutImpl extends AbsShareDialogLayoutImpl {
  /**
   * The number of targets on one page; page count and slicing below both derive from it.
   */
  private static final int PAGE_SIZE = 10;

  @BindView(R.id.vw) View mContentView;
  @BindView(R.id.vv) View mMaskView;
  @BindView(R.id.vx) CommonViewPager pager;
  @BindView(R.id.vy) ViewPagerIndicator mIndicatorCircleLine;
  @BindView(com.wandoujia.rpc.R.id.cancel) View cancel;

  private final List<ShareTarget> targets;

  public SysShareDialogLayoutImpl(List<ShareTarget> targets, String text, String link, String source) {
    this.targets = targets;
    this.shareText = text;
    this.shortUrl = link;
    this.shareSource = source;
    this.shareType = ShareType.TYPE_ALVATIX;
  }

  @Override public View createView(final Context context, AlvatixDialog dialog) {
    // The base view is built first, but the view this sheet shows is the root inflated below,
    // which is also what it returns.
    super.createView(context, dialog);
    this.context = context;
    this.dialog = dialog;
    View root = LayoutInflater.from(context).inflate(R.layout.share_sys_dialog, null);
    // Binding must follow the inflate, because cancel, pager and the indicator are used right
    // after.
    ButterKnife.bind(this, root);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    final SysShareItemView.OnSysItemClickListener listener = new SysShareItemView.OnSysItemClickListener() {
      @Override public void onItemClick(ShareTarget shareTarget) {
        handleShareTarget(context, shareTarget);
      }
    };
    pager.setAdapter(new PagerAdapter() {
      @Override public int getCount() {
        // Ceiling division gives the page count. For example, 23 targets give (23 + 9) / 10 = 3
        // pages, and an empty list gives 0 pages.
        return (targets.size() + PAGE_SIZE - 1) / PAGE_SIZE;
      }

      @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }

      @Override public Object instantiateItem(ViewGroup container, int position) {
        // Takes page position's slice of targets, with the end clamped to the list size. Page 2 of
        // 23 targets covers indexes 20 to 22, which is three items.
        SysSharePagerView page = new SysSharePagerView(container.getContext()).setItems(
            targets.subList(position * PAGE_SIZE, Math.min(targets.size(), (position + 1) * PAGE_SIZE)), listener);
        container.addView(page);
        return page;
      }

      @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page that instantiateItem added, since each page is its own view object.
        container.removeView((View) object);
      }
    });
    // Set after the adapter so the indicator reads the page count.
    mIndicatorCircleLine.setViewPager(pager);
    return root;
  }

  @Override public View getContentView() {
    return mContentView;
  }

  @Override public View getMaskView() {
    return mMaskView;
  }

  @Override public boolean shareWithIntent(String packageName, String activityName, Intent intent) {
    return prepareShareIntent(intent);
  }
}
