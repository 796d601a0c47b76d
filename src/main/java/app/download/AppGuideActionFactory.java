/*
 * Builds two AppGuideAction objects in list order: the first opens the app's market details page
 * by package name and referrer, the second opens its web URL in a viewer. Neither action keeps
 * state; each reads only the AppGuideInfo passed to its handle call.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app_guide_tnb.AppGuideInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to get a guided app, in the order to try them: its Play Store page, then its web page.
 */
public class AppGuideActionFactory {
    public static final AppGuideActionFactory INSTANCE = new AppGuideActionFactory();

    public List<AppGuideAction> create(AppGuideInfo guide) {
        List<AppGuideAction> actions = new ArrayList<>();
        actions.add(new AppGuideAction() {
            @Override
            public boolean handle(AppGuideInfo info, Context context) {
                // An empty or null package name returns false before the market is asked, so the
                // market is never opened without a package.
                return !TextUtils.isEmpty(info.getPackageName())
                        && NavigationManager.startMarketDetail(context, info.getPackageName(), info.getGpReferrer());
            }
        });
        actions.add(new AppGuideAction() {
            @Override
            public boolean handle(AppGuideInfo info, Context context) {
                if (TextUtils.isEmpty(info.getWebUrl())) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getWebUrl()));
                // NEW_TASK lets the viewer start from a context that is not an activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The result of the start attempt becomes the result of handle.
                return NavigationManager.safeStartActivity(context, intent);
            }
        });
        return actions;
    }
}
