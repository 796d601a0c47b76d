/*
 * Lists the image and video files of the default download directory as a two-column grid of cards.
 * createPageObservable reads and sorts the folder on an I/O scheduler and turns each media file
 * into a card. onDataLoaded then shows or removes the empty placeholder and starts a FileObserver,
 * which triggers a full reload when files are created or deleted. While the view exists, bus
 * events animate a snapshot toward the toolbar menu view, insert or replace cards, or force a
 * reload. The observer and subscription end in onDestroyView, and StatusCache is released only in
 * onDestroy.
 */
package com.alvatix.premium.whatsapp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.mixed_list.recyclerview.ExposureGridLayoutManager;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.CollectionUtils;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;
import com.wandoujia.rpc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.download.CardFactory;
import app.download.DensityUtil;
import app.download.FileNames;
import app.download.IoScheduler;
import app.download.MediaFileUtil;
import app.download.StatusCache;
import app.download.StatusFiles;
import app.download.ViewSnapshot;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class WhatsAppStatusFragment extends NetworkMixedListFragment {

    /**
     * Created on the first data load and cleared in stopWatching, so at most one observer watches
     * the folder per view.
     */
    private StatusObserver statusObserver;
    private Subscription subscription;
    private WhatsAppEmptyLayout emptyLayout;
    /**
     * The fragment's root view, kept so the placeholder can be added to it and removed from it.
     */
    private ViewGroup container;
    /**
     * Assigned in createLayoutManager and read by the item decoration, so that layout manager must
     * exist before any item is laid out.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    /**
     * Null until the options menu is built; while it is null, animateIconToMenu returns without
     * drawing.
     */
    private WhatsAppMenu menuView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call onCreateOptionsMenu is never invoked, and menuView stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view;
        view.setBackgroundResource(R.color.background_block_normal_color);
        final int spacing = DensityUtil.dpToPx(view.getContext(), 16.0F);
        final boolean isRtl = view.getContext().getResources().getBoolean(R.bool.is_right_to_left);
        // Removing the item animator stops default change animations when cards are inserted,
        // replaced or notified in place.
        getRecyclerView().setItemAnimator(null);
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int viewType = parent.getChildViewHolder(view).getItemViewType();
                switch (viewType) {
                    case 1200:
                    case 1201: {
                        // Each cell gets half-spacing multiples so edges and gaps match. In
                        // left-to-right layout, column 0 gets left = spacing and right = spacing /
                        // 2, and column 1 gets spacing / 2 and spacing. With spacing = 48px, both
                        // outer edges are 48px and the gap between columns is 24 + 24 = 48px. The
                        // right-to-left branch mirrors this.
                        int column = computeColumnIndex(spanSizeLookup, position, 2);
                        // Only the first row gets the full top spacing. Later rows get a quarter
                        // above and a quarter below, so rows end up spacing / 2 apart.
                        if (spanSizeLookup.getSpanGroupIndex(position, 2) == 0) {
                            outRect.top = spacing;
                        } else {
                            outRect.top = spacing / 4;
                        }
                        outRect.bottom = spacing / 4;
                        if (isRtl) {
                            outRect.left = (column + 1) * spacing / 2;
                            outRect.right = (2 - column) * spacing / 2;
                        } else {
                            outRect.left = (2 - column) * spacing / 2;
                            outRect.right = (column + 1) * spacing / 2;
                        }
                        break;
                    }
                    case 1:
                        // Full-width cards get only a bottom margin.
                        outRect.bottom = spacing;
                        break;
                }
            }
        });
        subscribeToBus();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        // The span count of 2 must match the spanCount of 2 that the decoration passes to
        // computeColumnIndex and getSpanGroupIndex.
        GridLayoutManager layoutManager = new ExposureGridLayoutManager(context, 2);
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Card type 1 fills a whole row, and every other type takes one of the two
                // columns.
                return getCardAdapter().getCardType(position) != 1 ? 1 : 2;
            }
        };
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        return layoutManager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuView = WhatsAppMenu.addToMenu(getContext(), menu);
    }

    private void showEmptyLayout() {
        // One placeholder instance is reused. The index check keeps it from being added twice,
        // because adding a view that already has a parent throws.
        if (emptyLayout == null) {
            emptyLayout = new WhatsAppEmptyLayout(getContext());
        }
        emptyLayout.setVisibility(View.VISIBLE);
        if (container != null && container.indexOfChild(emptyLayout) < 0) {
            container.addView(emptyLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // This exposure event is reported on every call, even when the placeholder is already
        // showing.
        new ReportPropertyBuilder()
                .setEventName("Exposure")
                .setAction("whatsapp_page")
                .setProperty("extra_info", "show_whatsapp_empty_page")
                .setProperty("card_id", 3002)
                .reportEvent();
    }

    private void hideEmptyLayout() {
        // The placeholder is removed rather than hidden, so the next showEmptyLayout call adds it
        // back.
        if (emptyLayout != null && container != null) {
            container.removeView(emptyLayout);
        }
    }

    private void updateEmptyState() {
        if (CollectionUtils.isEmpty(getCardAdapter().getCards())) {
            showEmptyLayout();
        } else {
            hideEmptyLayout();
        }
    }

    private void startWatching() {
        // Calling this after every load has no further effect once an observer is running.
        if (statusObserver == null) {
            statusObserver = new StatusObserver(Config.getDefaultDownloadDir());
            statusObserver.startWatching();
        }
    }

    private void stopWatching() {
        if (statusObserver != null) {
            statusObserver.stopWatching();
            statusObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setClicked(false) both clears the flag and reports whether the placeholder was tapped
        // since the last resume, so a reload happens only after that tap.
        if (emptyLayout != null && emptyLayout.setClicked(false)) {
            // back from whatsapp to alvatix
            refresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the observer here prevents posts to a RecyclerView whose view is being
        // destroyed.
        stopWatching();
        unsubscribeBus();
        hideEmptyLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache outlives view recreation and is released only when the fragment itself is
        // destroyed.
        StatusCache.release();
    }

    @Override
    protected void onDataLoaded(List<Card> cardList, boolean hasMore, boolean cached, int pageNumber) {
        super.onDataLoaded(cardList, hasMore, cached, pageNumber);
        updateEmptyState();
        // Watching begins only after a page has loaded, so folder changes before the first load
        // trigger no refresh.
        startWatching();
    }

    @Override
    public Observable<ListPageResponse> createPageObservable(boolean useCache, int pageNumber) {
        return Observable.fromCallable(new Callable<File[]>() {
            @Override
            public File[] call() throws Exception {
                // A missing path or a plain file yields null. listFiles itself can also return
                // null on an I/O error.
                File folder = new File(Config.getDefaultDownloadDir());
                if (folder.exists() && folder.isDirectory()) {
                    return folder.listFiles();
                }
                return null;
            }
        }).subscribeOn(IoScheduler.SCHEDULER).map(new Func1<File[], ListPageResponse>() {
            @Override
            public ListPageResponse call(File[] files) {
                // A null or empty listing produces a response with no cards, which leads
                // onDataLoaded to show the placeholder.
                if (files != null && files.length > 0) {
                    StatusFiles.sort(files);
                    List<Card> cardList = new ArrayList<Card>();
                    // The index grows only when a card is made, so positions stay contiguous. For
                    // example, [a.jpg, notes.txt, b.mp4] gives positions 0 and 1.
                    int index = 0;
                    for (File file : files) {
                        Card card = createCard(file, index);
                        if (card != null) {
                            cardList.add(card);
                            index++;
                        }
                    }
                    return new ListPageResponse.Builder()
                            .card(cardList)
                            .nextOffset(null)
                            .clear(false)
                            .build();
                }
                return new ListPageResponse.Builder().clear(false).build();
            }
        });
    }

    private void unsubscribeBus() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void subscribeToBus() {
        // Unsubscribing first means a repeated onViewCreated never stacks two subscriptions.
        unsubscribeBus();
        subscription = RxBus.getInstance()
                .filter(1085, 1087, 1061, 1086)
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        handleEvent(event);
                    }

                    private void handleEvent(RxBus.Event event) {
                        switch (event.what) {
                            case 1085: {
                                if (event.obj1 instanceof ViewSnapshot) {
                                    animateIconToMenu((ViewSnapshot) event.obj1);
                                }
                                break;
                            }
                            case 1086: {
                                getCardAdapter().notifyCardsChanged();
                                break;
                            }
                            case 1061: {
                                // reload
                                refresh(true);
                                break;
                            }
                            case 1087: {
                                if (event.obj1 instanceof Card && event.obj2 instanceof Card) {
                                    // A positive arg1 inserts obj2 at the position StatusFiles
                                    // derives from obj1. Otherwise obj2 replaces obj1 in place.
                                    if (event.arg1 > 0) {
                                        getCardAdapter().insertCard(StatusFiles.getPosition((Card) event.obj1), (Card) event.obj2);
                                    } else {
                                        getCardAdapter().replaceCard((Card) event.obj1, (Card) event.obj2);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        // After onError the bus stream has ended, so no more events arrive until
                        // subscribeToBus runs again.
                        ProductionEnv.throwExceptForDebugging(new IllegalStateException(throwable));
                    }
                });
    }

    private void animateIconToMenu(ViewSnapshot cloneView) {
        final Activity activity = getActivity();
        // The animation is skipped when there is no menu view to fly to or the activity is gone or
        // finishing.
        if (menuView == null || activity == null || activity.isFinishing()) {
            return;
        }
        final FrameLayout decorView;
        // The decor view is cast to FrameLayout so a floating icon can be layered over the whole
        // window. If the cast fails, the problem is reported and the animation is dropped.
        try {
            decorView = (FrameLayout) activity.getWindow().getDecorView();
        } catch (Exception e) {
            ProductionEnv.throwExceptForDebugging(e);
            return;
        }
        if (decorView == null) {
            return;
        }

        int[] locationOnScreen = new int[2];
        // The menu view's screen coordinates become the end point. The start point comes from the
        // snapshot's own x and y.
        menuView.getLocationOnScreen(locationOnScreen);

        final ImageView icon = new ImageView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = cloneView.getWidth();
        lp.height = cloneView.getHeight();
        // Left gravity anchors the icon at the left edge, so only the translation values position
        // it.
        lp.gravity = Gravity.LEFT;

        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setLayoutParams(lp);
        decorView.addView(icon);

        icon.setImageBitmap(cloneView.getBitmap());

        final int startX = cloneView.getX();
        final int startY = cloneView.getY();
        final int endX = locationOnScreen[0];
        final int endY = locationOnScreen[1];

        icon.setTranslationX(startX);
        icon.setTranslationY(startY);

        // Over 200ms the icon moves in a straight line while it shrinks and fades together. At
        // fraction 0.5, a move from (100,800) to (900,60) places it at (500,430) at half scale and
        // half opacity.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                icon.setTranslationX((int) (startX + (endX - startX) * v));
                icon.setTranslationY((int) (startY + (endY - startY) * v));
                icon.setScaleX(1 - v);
                icon.setScaleY(1 - v);
                icon.setPivotX(icon.getWidth() / 2f);
                icon.setPivotY(icon.getHeight() / 2f);
                icon.setAlpha(1 - v);
                // The final update has a fraction of 1, so the icon is removed from the decor view
                // once it has fully faded.
                if (v >= 1) {
                    decorView.removeView(icon);
                }
            }
        });

        valueAnimator.setDuration(200);
        valueAnimator.start();

        // The pivot at 1 relative to self is the view's bottom-right corner. The view grows to
        // 1.2x and then reverses back over a second 200ms pass, so it ends at normal size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);

        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillAfter(true);
        menuView.startAnimation(scaleAnimation);
    }

    private static Card createCard(File file, int position) {
        if (file == null) {
            return null;
        }
        String title = FileNames.toDisplayName(MediaFileUtil.getBaseName(file.getName()));
        // These defaults apply to images. Only videos overwrite duration, size and dimensions from
        // MediaFileUtil's info.
        String duration = "0";
        int width = -1;
        int height = -2;
        int size = 0;
        int type;
        String thumb = "";
        int viewId = 0;

        // Images get view type 1201 and type 1, and videos get 1200 and 2. Any other file keeps
        // viewId 0 and yields no card.
        if (MediaFileUtil.isImage(file)) {
            viewId = 1201;
            thumb = Uri.fromFile(file).toString();
            type = 1;
        } else if (MediaFileUtil.isVideo(file)) {
            viewId = 1200;
            MediaFileUtil.MediaInfo details = MediaFileUtil.getMediaInfo(file);
            duration = details.duration;
            width  = details.width;
            height = details.height;
            size = details.size;
            thumb = file.getAbsolutePath();
            type = 2;
        } else {
            type = 0;
        }

        if (viewId > 0) {
            return CardFactory.createCard(
                    viewId,
                    new Intent().toString(),
                    CardFactory.stringAnnotation(20001, title),
                    CardFactory.stringAnnotation(20004, duration),
                    CardFactory.numberAnnotation(20076, type),
                    CardFactory.stringAnnotation(20018, file.getAbsolutePath()),
                    CardFactory.stringAnnotation(20002, thumb),
                    CardFactory.numberAnnotation(20077, StatusFiles.isCached(file.getAbsolutePath()) ? 1 : 0),
                    CardFactory.numberAnnotation(10006, width),
                    CardFactory.numberAnnotation(10007, height),
                    CardFactory.numberAnnotation(10008, size),
                    CardFactory.numberAnnotation(20034, position),
                    CardFactory.numberAnnotation(11, file.lastModified())
            );
        }
        return null;
    }

    /**
     * Replays the span sizes from position 0 and starts a new row whenever the running total would
     * exceed spanCount. For spans [2,1,1,1] at position 3: i0 gives column 0, i1 overflows to
     * column 0, i2 gives column 1, and i3 overflows back to column 0.
     */
    private static int computeColumnIndex(GridLayoutManager.SpanSizeLookup spanSizeLookup, int position, int spanCount) {
        int column = -1;
        int total = 0;
        for (int i = 0; i <= position; i++) {
            int spanSize = spanSizeLookup.getSpanSize(i);
            total += spanSize;
            if (total <= spanCount) {
                column += 1;
            } else {
                total = spanSize;
                column = 0;
            }
        }
        return column;
    }

    /**
     * This inner class holds the enclosing fragment so that its callbacks can call getRecyclerView
     * and refresh.
     */
    class StatusObserver extends FileObserver {

        public StatusObserver(String path) {
            // Only file creation and deletion inside the watched directory are delivered.
            super(path, FileObserver.CREATE | FileObserver.DELETE);
        }

        @Override
        public void onEvent(int event, String path) {
            if ((event == FileObserver.CREATE) || (event == FileObserver.DELETE)) {
                // FileObserver calls onEvent on its own background thread, so the reload is posted
                // to the UI thread through the RecyclerView.
                getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        refresh(true);
                    }
                });
            }
        }
    }
}
