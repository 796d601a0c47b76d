/*
 * Serves as an abstract base for share popups whose targets come grouped in tabs.
 * createContentView inflates layout op and keeps its TabLayout. Subclasses then call setupTabs
 * with the content view, which takes groups from createTabItems, binds them, and feeds the first
 * group to onTargetsResolved. Selecting a tab later feeds that tab's group the same way.
 * selectedTabFlag records the hasKnownType of the group fed last.
 */
package com.alvatix.premium.share.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.mobiu.downloader.R;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.util.ProductionEnv;

import java.util.List;

import app.download.ShareLayoutInflater;
import app.download.ShareModel;
import app.download.ShareTargetGroup;
import app.download.ShareViewHelper;

abstract public class SharePopupWithTabFragment extends SharePopupFragment {
    /**
     * Mirrors hasKnownType of the most recently applied group.
     */
    protected boolean selectedTabFlag;
    protected List<ShareTargetGroup> tabItems;
    protected TabLayout tabLayout;

    @Override
    protected View createContentView(ListView listView) {
        View contentView = ShareLayoutInflater.inflate(listView, R.layout.op);
        tabLayout = (TabLayout) contentView.findViewById(R.id.a8b);
        return contentView;
    }

    protected void setupTabs(View contentView, ShareModel shareModel) {
        tabItems = createTabItems();
        ShareViewHelper.bindTabs(contentView, shareModel, tabItems, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab whose tag is null, or is not a ShareTargetGroup, is ignored.
                if (tab == null || tab.getTag() == null) {
                    return;
                }
                if (tab.getTag() instanceof ShareTargetGroup) {
                    // Anything thrown while applying the group goes to
                    // ProductionEnv.throwExceptForDebugging instead of escaping the listener. On
                    // failure, the flag may keep its old value.
                    try {
                        ShareTargetGroup group = (ShareTargetGroup) tab.getTag();
                        onTargetsResolved(group.targets);
                        selectedTabFlag = group.hasKnownType;
                    } catch (Throwable e) {
                        ProductionEnv.throwExceptForDebugging(e);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first group is applied directly, not through the listener. Here the flag is set
        // before onTargetsResolved, while the listener sets it after. A null or empty list
        // resolves nothing and leaves the flag unchanged.
        if (tabItems != null && tabItems.size() > 0) {
            ShareTargetGroup group = tabItems.get(0);
            selectedTabFlag = group.hasKnownType;
            onTargetsResolved(group.targets);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Declared package-private, so implementing subclasses must live in this package.
     */
    abstract List<ShareTargetGroup> createTabItems();
}
