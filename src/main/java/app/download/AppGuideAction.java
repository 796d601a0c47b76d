package app.download;

import android.content.Context;

import com.alvatix.premium.app_guide_tnb.AppGuideInfo;

/**
 * One way to get the guided app: true when it could be started.
 */
public interface AppGuideAction {
    boolean handle(AppGuideInfo info, Context context);
}
