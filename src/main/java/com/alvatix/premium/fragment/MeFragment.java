/*
 * Hosts the "/me" page in a view pager and shows onboarding tooltips on it. onCreate injects the
 * account, cache, preference, image and routing dependencies from the activity's component and
 * creates the tooltip presenter. onCreateView then binds the presenter to the layout's tips
 * container and scroll view, along with those dependencies. The presenter follows the page's real
 * resume and pause, and showTooltips chooses which tooltip to show. Both showTooltips and onStop
 * first dismiss any open tooltips.
 */
package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.mobiu.downloader.R;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.utils.tooltip.SnapTooltip;
import com.squareup.picasso.Picasso;

import app.download.AccountManager;
import app.download.CacheManager;
import javax.inject.Named;
import javax.inject.Inject;
import app.download.MeTooltipPresenter;
import app.download.Router;
import app.download.TooltipHost;
import app.download.TooltipState;
import app.download.UserPreference;

public class MeFragment extends AbstractViewPagerFragment implements TooltipHost {
    @Inject
    public AccountManager accountManager;
    @Inject
    public CacheManager cacheManager;
    @Inject
    @Named("user")
    public UserPreference userPreference;
    @Inject
    public Picasso picasso;
    @Inject
    public Router router;
    private MeTooltipPresenter tooltipPresenter;

    public interface Injector {
        void inject(MeFragment meFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so the picasso, cacheManager, router and accountManager fields
        // are set before onCreateView passes them to the presenter.
        app.download.Injector.getComponent(getActivity()).inject(this);
        setHasOptionsMenu(true);
        this.tooltipPresenter = new MeTooltipPresenter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cast requires the host to be an AppCompatActivity. The bar is hidden each time the
        // options menu is built for this page.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.j3, container, false);
        ConstraintLayout mTipsContainer = (ConstraintLayout) root.findViewById(R.id.a0z);
        ScrollView mScrollView = (ScrollView) root.findViewById(R.id.a10);
        this.tooltipPresenter.bind(this, mTipsContainer, mScrollView, this.picasso, this.cacheManager, this.router, this.accountManager);
        return root;
    }

    @Override
    public void onRealResume() {
        super.onRealResume();
        // Reporting and presenter resume happen in onRealResume, which pairs with onRealPause
        // below, so the presenter's resume and pause calls stay matched.
        this.router.report("/me", null);
        this.tooltipPresenter.onResume();
    }

    @Override
    public void onRealPause() {
        super.onRealPause();
        this.tooltipPresenter.onPause();
    }

    @Override
    public void onStop() {
        // Tooltips are dismissed before the superclass stops, so none stay on screen once the page
        // is stopped.
        TooltipState.dismissAll();
        super.onStop();
    }

    // Shows at most one tooltip: night mode first, then sign-in, then VIP.
    @Override
    public void showTooltips() {
        TooltipState.dismissAll();
        if (TooltipState.isEnabled()) {
            // Night mode is offered only when the feature is available and not yet switched on.
            // Returning right after showDelayed keeps a second tooltip from being queued.
            if (TooltipState.canShow(SnapTooltip.NIGHT_MODE.id) && Config.isNightModeAvailable() && !Config.isNightModeEnabled()) {
                SnapTooltip.NIGHT_MODE.showDelayed(getActivity(), this.tooltipPresenter.getNightModeView());
                return;
            }
            // With a signed-in account, the sign-in tooltip is marked as shown before the canShow
            // check below, so that check sees the mark, and the VIP check can be reached.
            if (this.accountManager.getAccount() != null) {
                TooltipState.markShown(SnapTooltip.SIGN_IN.id);
            }
            if (TooltipState.canShow(SnapTooltip.SIGN_IN.id)) {
                SnapTooltip.SIGN_IN.showDelayed(getActivity(), this.tooltipPresenter.getSignInView());
                return;
            }
            if (TooltipState.canShow(SnapTooltip.VIP.id) && this.tooltipPresenter.canShowVip()) {
                SnapTooltip.VIP.showDelayed(getActivity(), this.tooltipPresenter.getVipView());
                return;
            }
        }
    }
}
