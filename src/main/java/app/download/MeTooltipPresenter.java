/*
 * Builds three text rows in the tips container and keeps them for the host's tooltips to anchor
 * on. bind must run before onResume or onPause, because both use the scroll view it stores.
 * onResume posts the host's showTooltips to the scroll view's queue, so it runs after the pending
 * layout. onPause drops that post if it is still queued and hides the three tooltips.
 */
package app.download;

import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.utils.tooltip.SnapTooltip;
import com.mobiu.downloader.R;
import com.squareup.picasso.Picasso;

/**
 * The "Me" tab's rows that its guide tooltips point at (night mode, account, VIP), one under the
 * other in the tips container. On resume it asks the host to choose a tooltip once the rows are
 * laid out; on pause it hides theirs.
 */
public class MeTooltipPresenter {
    private TooltipHost host;
    private ScrollView scrollView;
    private View nightModeView;
    private View signInView;
    private View vipView;
    /**
     * One Runnable instance, so that removeCallbacks in onPause finds and cancels the very post
     * made in onResume.
     */
    private final Runnable showTooltips = new Runnable() {
        @Override
        public void run() {
            host.showTooltips();
        }
    };

    public void bind(TooltipHost host, ConstraintLayout tipsContainer, ScrollView scrollView,
                     Picasso picasso, CacheManager cacheManager, Router router,
                     AccountManager accountManager) {
        this.host = host;
        this.scrollView = scrollView;
        // Each row is chained below the one before: night mode at the top, then account, then VIP.
        nightModeView = addRow(tipsContainer, R.string.setting_night_mode_title, null);
        nightModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.openNightModeSettings(v.getContext());
            }
        });
        signInView = addRow(tipsContainer, R.string.me_account, nightModeView);
        vipView = addRow(tipsContainer, R.string.me_vip, signInView);
    }

    private static View addRow(ConstraintLayout container, int textId, View above) {
        TextView row = new TextView(container.getContext());
        // A generated id is needed because the next row's topToBottom constraint refers to this
        // row by its id.
        row.setId(View.generateViewId());
        row.setText(textId);
        row.setTextSize(16);
        // 16 dp converted to pixels for this screen, used on all four sides.
        int padding = DensityUtil.dpToPx(container.getContext(), 16);
        row.setPadding(padding, padding, padding, padding);
        // Width 0 with start and end tied to the parent makes the row stretch across the
        // container.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0,
            ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        if (above == null) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            params.topToBottom = above.getId();
        }
        container.addView(row, params);
        return row;
    }

    public void onResume() {
        scrollView.post(showTooltips);
    }

    public void onPause() {
        scrollView.removeCallbacks(showTooltips);
        SnapTooltip.NIGHT_MODE.hide();
        SnapTooltip.SIGN_IN.hide();
        SnapTooltip.VIP.hide();
    }

    public View getNightModeView() {
        return nightModeView;
    }

    public View getSignInView() {
        return signInView;
    }

    public View getVipView() {
        return vipView;
    }

    /** The VIP row is last: its tooltip shows only while the row is wholly in the scrolled view. */
    public boolean canShowVip() {
        Rect visible = new Rect();
        // getLocalVisibleRect returns false when the row is clipped out entirely; when it is
        // partly scrolled off, the visible height is less than the row's, e.g. 30 of 48 px, and
        // the check fails.
        return vipView.isShown() && vipView.getLocalVisibleRect(visible)
            && visible.height() == vipView.getHeight();
    }
}
