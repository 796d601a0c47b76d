/*
 * Shows a horizontal row of subcards using a ListModel adapter, plus an entry view whose click
 * only reports an analytics event. SpacingItemDecoration spaces the row and handles right-to-left
 * locales. initView builds the layout manager, adapter and decoration once. Each bind then swaps
 * the adapter's cards.
 */
package com.alvatix.premium.subscription.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.text.TextUtilsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.config.GlobalConfig;
import com.wandoujia.em.common.proto.Card;

import java.util.ArrayList;

import app.download.CardViewHolder;
import app.download.DensityUtil;
import app.download.ListContract;
import app.download.ListModel;

public class SubscriptionAuthorListCardViewHolder extends CardViewHolder {

  @BindView(R.id.sr)
  RecyclerView recyclerView;

  @BindView(R.id.ss)
  View enterAuthorList;

  private ListModel adapter;

  public SubscriptionAuthorListCardViewHolder(RxFragment fragment, View view, ListContract.ListHost listener) {
    super(fragment, view, listener);
  }

  @Override
  public void initView(int cardId, View view) {
    ButterKnife.bind(this, view);
    // The row is horizontal and not reversed. Right-to-left ordering is handled by the
    // decoration's offsets.
    LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new ListModel(fragment, host);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new SpacingItemDecoration(view.getContext()));

    enterAuthorList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new ReportPropertyBuilder().setEventName("Click")
            .setAction("enter_subsrcibe_author_list").reportEvent();
      }
    });
  }

  @Override
  public void bind(Card card) {
    if (card != null) {
      // A null card still resets the adapter, to an empty list, so cards from an earlier bind are
      // not left on screen.
      adapter.setCards(card.subcard);
    } else {
      adapter.setCards(new ArrayList<Card>());
    }
  }

  /**
   * Adds gaps between items and wider gaps at both ends of the row. In a left-to-right layout with
   * 3 items and a base of 8dp, the left/right offsets are 16/8 for item 0, 8/8 for item 1 and 8/48
   * for item 2.
   */
  public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int innerSpacing;
    private int edgeSpacing;
    private int outerSpacing;

    public SpacingItemDecoration(Context context) {
      // Base gap is 8dp. The edge gap is 16dp and the outer gap is 48dp.
      spacing = DensityUtil.dpToPx(context, 8);
      innerSpacing = spacing;
      edgeSpacing = spacing * 2;
      outerSpacing = spacing * 6;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);

      // This default of spacing on both sides applies to every item except the first and last
      // positions.
      outRect.left = spacing;
      outRect.right = innerSpacing;

      if (isRtl()) {
        // With right-to-left, position 0 is drawn at the right end, so its wider gap goes on the
        // right and the last item gets the outer gap on its left. With one item, only the position
        // 0 branch runs, so the outer gap is not used.
        if (position == 0) {
          // rightmost
          outRect.left = spacing;
          outRect.right = edgeSpacing;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
          // leftmost
          outRect.left = outerSpacing;
          outRect.right = innerSpacing;
        }
      } else {
        if (position == 0) {
          // leftmost
          outRect.left = edgeSpacing;
          outRect.right = innerSpacing;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
          // rightmost
          outRect.left = spacing;
          outRect.right = outerSpacing;
        }
      }
    }

    private boolean isRtl() {
      // The direction comes from the app-wide locale, not from the RecyclerView's own layout
      // direction.
      int layoutDirection =
          TextUtilsCompat.getLayoutDirectionFromLocale(GlobalConfig.getAppContext().getResources().getConfiguration().locale);
      return layoutDirection ==
          View.LAYOUT_DIRECTION_RTL;
    }
  }


}
