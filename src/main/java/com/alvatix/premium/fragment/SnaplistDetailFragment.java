/*
 * Shows a playlist detail page: a list whose first card (cardId 1021) describes the playlist,
 * under a toolbar that fades from transparent to primaryColor as that header scrolls away.
 * Arguments set through withParams fill a PlaylistInfo in onCreate. The share menu item sends bus
 * event 1002, and the subscription in onCreate answers it by sharing that PlaylistInfo.
 * processResponse reads the download deep link, the description and the follow flag from the 1021
 * card, and the download menu item opens that link. A DefaultPlayerController built in
 * onCreateView follows the fragment's pause and resume.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.views.MarqueeTextView;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;
import com.wandoujia.em.common.proto.ListPageResponse;

import javax.inject.Inject;

import app.download.AccountManager;
import app.download.CardUtils;
import app.download.DefaultPlayerController;
import app.download.DeepLinkUtils;
import app.download.EventBusHolder;
import app.download.Injector;
import app.download.PlayerController;
import app.download.PlaylistInfo;
import app.download.PlaylistLoader;

import rx.functions.Action1;

public class SnaplistDetailFragment extends PlayableListFragment {

    private MenuItem downloadItem;
    private MenuItem shareItem;

    /**
     * Any arguments already set are kept and only these five keys are overwritten; onCreate reads
     * them back by the same keys.
     */
    public SnaplistDetailFragment withParams(String coverUrl, String title, String id, String creatorId, String pos) {
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putString("cover_url", coverUrl);
        bundle.putString("title", title);
        bundle.putString("id", id);
        bundle.putString("creatorId", creatorId);
        bundle.putString("pos", pos);
        setArguments(bundle);
        return this;
    }

    public interface DetailComponent {
        void inject(SnaplistDetailFragment fragment);
    }

    @BindView(R.id.cd)
    Toolbar mToolbar;

    @BindView(R.id.a1t)
    MarqueeTextView mMarqueeView;

    @Inject
    public PlaylistLoader playlistLoader;

    @Inject
    public AccountManager listDataSource;

    private int primaryColor;
    private PlayerController playerController;
    private PlaylistInfo playlistInfo;
    /**
     * Stays false until onPrepareOptionsMenu has looked up both items, so updateMenuIcons does
     * nothing while they are still null.
     */
    private boolean menuReady = false;
    /**
     * Set from the 1021 card; while it is empty the download item is hidden and launchIntentUrl
     * returns false.
     */
    private String intentUrl;

    // Fades the toolbar in while the header scrolls away and toggles the marquee title.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Remembers the last marquee state so the marquee restarts only when it changes from
        // hidden to shown.
        private boolean marqueeShown = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(0);
            // With the header row not laid out, the page counts as scrolled past the header: the
            // non-white icons are set and nothing else changes.
            if (vh == null) {
                updateMenuIcons(false);
                return;
            }

            View contentView = vh.itemView.findViewById(R.id.ki);
            // Uses the height of the ki child when present, otherwise the height of the whole
            // header row.
            int contentHeight = (contentView == null ? vh.itemView : contentView).getMeasuredHeight();

            int scrollY = recyclerView.computeVerticalScrollOffset();

            boolean marqueeVisible = true;

            // At the very top the toolbar is transparent with white icons; the early return leaves
            // the marquee and marqueeShown as they were.
            if (scrollY == 0) {
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
                mToolbar.setNavigationIcon(com.wandoujia.rpc.R.drawable.ic_back_white);
                updateMenuIcons(true);
                return;
            }

            // The fade completes when the header's bottom edge reaches the toolbar's bottom edge.
            int fadeMaxThreshold = contentHeight - mToolbar.getMeasuredHeight();

            if (fadeMaxThreshold <= 0 || scrollY >= fadeMaxThreshold) {
                mToolbar.setBackgroundColor(primaryColor);
                mToolbar.setNavigationIcon(com.wandoujia.rpc.R.drawable.ic_back);
                updateMenuIcons(false);
            } else {
                // With contentHeight 600 and a 150 px toolbar the threshold is 450, so scrollY 225
                // gives alpha 127. ORing with 0xFFFFFF and then ANDing keeps primaryColor's RGB
                // and limits its alpha to 127. The marquee stays hidden while the toolbar fades.
                int alpha = (int) (scrollY * 255.0f / fadeMaxThreshold);
                mToolbar.setBackgroundColor((alpha << 24 | 0xFFFFFF) & primaryColor);
                marqueeVisible = false;

            }

            // The marquee title shows only once the toolbar is fully colored.
            if (marqueeVisible && !marqueeShown) {
                mMarqueeView.restartMarquee();
                mMarqueeView.setVisibility(View.VISIBLE);
            }
            if (!marqueeVisible && marqueeShown) {
                mMarqueeView.setVisibility(View.GONE);
            }
            marqueeShown = marqueeVisible;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Injector.getComponent(context).inject(this);
        setHasOptionsMenu(true);
        // Read in onAttach so the color is ready before the scroll listener first runs.
        primaryColor = getResources().getColor(com.wandoujia.rpc.R.color.background_primary_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        playlistInfo = new PlaylistInfo();
        if (bundle != null) {
            playlistInfo.setCoverUrl(bundle.getString("cover_url"));
            playlistInfo.setTitle(bundle.getString("title"));
            playlistInfo.setId(bundle.getString("id"));
            playlistInfo.setCreatorId(bundle.getString("creatorId"));
            playlistInfo.setPos(bundle.getString("pos"));
            // The page URL is the fixed detail path with the id added as an encoded query
            // parameter, e.g. id 42 gives ...detail?id=42.
            playlistInfo.setUrl(Uri.parse("http://lists.example/list/special/detail").buildUpon().appendQueryParameter("id", playlistInfo.getId()).build().toString());

            // A missing cover or id is only reported; the fragment carries on with what it has.
            if (TextUtils.isEmpty(playlistInfo.getCoverUrl())) {
                ProductionEnv.throwExceptForDebugging(
                        new IllegalArgumentException("Playlist's cover is null"));
            }
            if (TextUtils.isEmpty(playlistInfo.getId())) {
                ProductionEnv.throwExceptForDebugging(
                        new IllegalArgumentException("Playlist's id is null"));
            }
        } else {
            ProductionEnv.throwExceptForDebugging(
                    new IllegalArgumentException("SnaplistDetailFragment's arguments is null"));
        }
        // Subscribed in onCreate and bound to the lifecycle, so share events are handled for as
        // long as the fragment lives.
        subscribeShareEvent();
    }

    private void subscribeShareEvent() {
        RxBus.getInstance().filter(1002).compose(this.<RxBus.Event>bindToLifecycle())
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        // The description and follow flag in playlistInfo are filled only once a
                        // response has passed through bindCardInfo.
                        getShareHelper().share(getActivity(), playlistInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProductionEnv.throwExceptForDebugging(new IllegalStateException(throwable));
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // playerController exists from here until onDestroyView; onPause and onResume call it
        // without a null check.
        playerController = new DefaultPlayerController(getRecyclerView(), getShareHelper());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setupToolbar, which uses mToolbar and mMarqueeView.
        ButterKnife.bind(this, view);
        EventBusHolder.eventBus.register(this);

        setupToolbar();
        getRecyclerView().addOnScrollListener(scrollListener);
    }

    private void updateMenuIcons(boolean dark) {
        if (!menuReady) {
            return;
        }
        // true is used over the transparent toolbar and picks the white share icon and the normal
        // download icon; the share-hidden config forces the same pair.
        if (dark || Config.isSpecialListShareHidden()) {
            shareItem.setIcon(com.wandoujia.rpc.R.drawable.ic_nav_share_white);
            downloadItem.setIcon(com.wandoujia.rpc.R.drawable.ic_batch_download_normal);
        } else {
            shareItem.setIcon(com.wandoujia.rpc.R.drawable.ic_share_black);
            downloadItem.setIcon(com.wandoujia.rpc.R.drawable.ic_batch_download_black);
        }
    }

    private void setupToolbar() {
        // The host activity must be an AppCompatActivity, and the title read below needs non-null
        // arguments.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(com.wandoujia.rpc.R.drawable.ic_back_white);
        activity.setSupportActionBar(mToolbar);

        String title = getArguments().getString("title");
        mMarqueeView.setText(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.q, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        downloadItem = menu.findItem(R.id.tj);
        shareItem = menu.findItem(R.id.abe);
        menuReady = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.abe) {
            // Shares by sending event 1002 rather than directly; subscribeShareEvent handles it on
            // the main thread.
            RxBus.getInstance().send(new RxBus.Event(1002));
            return true;
        } else if (item.getItemId() == R.id.tj) {
            return launchIntentUrl();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean launchIntentUrl() {
        if (TextUtils.isEmpty(intentUrl)) {
            return false;
        }
        Intent intent = DeepLinkUtils.toIntent(intentUrl);
        if (intent == null) {
            return false;
        }
        openIntent(getContext(), null, intent);
        return true;
    }

    @Override
    public ListPageResponse processResponse(ListPageResponse response) {
        // The first card must be the 1021 card; any other first card is only reported.
        if (isPlayableListPage() && response.card != null && !response.card.isEmpty()) {
            Card firstCard = response.card.get(0);
            if (firstCard.cardId.intValue() == 1021) {
                intentUrl = CardUtils.getString(firstCard, 30006);
                // If the menu is not prepared yet, downloadItem is null and its visibility is left
                // unchanged.
                updateDownloadItemVisibility();
                bindCardInfo(firstCard);
            } else {
                ProductionEnv.throwExceptForDebugging(new RuntimeException("Can't find SnapList Detail Card!"));
            }
        }
        return super.processResponse(response);
    }

    private void updateDownloadItemVisibility() {
        if (downloadItem == null) {
            return;
        }
        downloadItem.setVisible(!TextUtils.isEmpty(intentUrl));
    }

    private void bindCardInfo(Card snapListCard) {
        playlistInfo.setDescription(CardUtils.getString(snapListCard, 6));
        CardAnnotation check = CardUtils.getAnnotation(snapListCard, 10009);
        if (check == null) {
            ProductionEnv.throwExceptForDebugging(new RuntimeException("Can't find annotation"));
        }
        // A missing annotation counts as not followed.
        playlistInfo.setFollowed(check != null && check.intValue == 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view; a new controller is built in the next onCreateView.
        playerController = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        playerController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerController.onResume();
    }
}
