/*
 * Hosts MyThingsFragment above a music control bar and keeps the fragment container's bottom
 * padding at 56dp while that bar is showing, or 0 when it is not. Player events from RxBus and
 * each resume recompute the padding. When the built-in player is configured, onResume registers
 * the music bar listener, and onStop unregisters it. handleNewIntent hands incoming intents to the
 * fragment as wrapped arguments.
 */
package com.alvatix.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mobiu.downloader.R;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fragment.MyThingsFragment;
import com.alvatix.premium.views.playback.FrameLayoutWithMusicBar;
import com.alvatix.premium.views.playback.MusicPlaybackControlBarView;
import com.wandoujia.base.utils.RxBus;

import app.download.DensityUtil;
import app.download.IoScheduler;
import app.download.MusicBarHelper;

import rx.functions.Action1;

public class MyThingsActivity extends BaseSwipeBackActivity {

    /**
     * Converted once, when the class loads, using the application context.
     */
    private static final int bottomPaddingPx = DensityUtil.dpToPx(PhoenixApplication.getAppContext(), 56);
    private MyThingsFragment fragment;
    private FrameLayoutWithMusicBar musicBarLayout;
    private MusicPlaybackControlBarView musicControlBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ba);
        musicBarLayout = (FrameLayoutWithMusicBar) findViewById(R.id.a3q);
        musicControlBar = (MusicPlaybackControlBarView) findViewById(R.id.a3r);
        // A fragment restored under this tag is reused, not replaced. this.fragment points at
        // either the restored fragment or the newly added one.
        if (!(getSupportFragmentManager().findFragmentByTag(MyThingsFragment.class.getSimpleName()) instanceof MyThingsFragment)) {
            MyThingsFragment homePageFragment = new MyThingsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(com.wandoujia.rpc.R.id.container, homePageFragment,
                    MyThingsFragment.class.getSimpleName());
            // commitNow runs the transaction at once, so the fragment is attached before onCreate
            // continues.
            transaction.commitNow();
            this.fragment = homePageFragment;
        } else {
            this.fragment = (MyThingsFragment) getSupportFragmentManager()
                    .findFragmentByTag(MyThingsFragment.class.getSimpleName());
        }
        subscribeToRxEvents();
    }

    private void subscribeToRxEvents() {
        // Events are observed on the main thread because the handler touches views.
        addSubscription(RxBus.getInstance().filter(1053)
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object object) {
                        onPlayerEvent((RxBus.Event) object);
                    }

                    public void onPlayerEvent(RxBus.Event event) {
                        if (musicBarLayout == null) {
                            return;
                        }

                        // Only arg1 values 1, 3 and 4 act, and other values are ignored.
                        if (event.arg1 == 1) {
                            musicBarLayout.updatePlayerState(event.arg1);
                            // refresh the padding after a short delay
                            IoScheduler.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateContentPadding();
                                }
                            }, 500);
                        } else if (event.arg1 == 3
                                || event.arg1 == 4) {
                            updateContentPadding();
                        }
                    }
                }));
    }

    private void updateContentPadding() {
        View container = findViewById(com.wandoujia.rpc.R.id.container);
        if (container == null) {
            return;
        }
        // Only the bottom padding changes; the other three sides are kept as they are.
        container.setPadding(container.getPaddingLeft(),
                container.getPaddingTop(),
                container.getPaddingRight(),
                isMusicBarVisible() ? bottomPaddingPx : 0);
        container.requestLayout();
    }

    /**
     * All three must hold: the music bar is enabled, the view exists and it is currently VISIBLE.
     */
    private boolean isMusicBarVisible() {
        return MusicBarHelper.isMusicBarEnabled()
                && musicControlBar != null
                && musicControlBar.getVisibility() == View.VISIBLE;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item still goes to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the intent under "extra_intent_wrap"; it does nothing when no fragment has been set.
     */
    public void handleNewIntent(Intent intent) {
        if (this.fragment != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("extra_intent_wrap", intent);
            fragment.handleArguments(arguments);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the bar listener, refreshes the bar and then the padding, in that order, so
        // the padding reads the updated visibility.
        if (Config.isBuiltinPlayer(false)) {
            if (musicBarLayout != null) {
                musicBarLayout.registerListener();
                musicBarLayout.refreshVisibility();
                updateContentPadding();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume.
        if (musicBarLayout != null) {
            musicBarLayout.unregisterListener();
        }
    }
}
