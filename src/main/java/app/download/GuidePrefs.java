/*
 * Opens the "guide" preferences lazily and stores the app version in them, so callers can tell
 * when a version runs for the first time.
 */
package app.download;

import android.content.SharedPreferences;

import com.alvatix.premium.app.PhoenixApplication;
import com.wandoujia.base.utils.Preferences;
import com.wandoujia.base.utils.SystemUtil;

public class GuidePrefs {
    private static String VERSION_KEY = "key_version";
    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = Preferences.getById(PhoenixApplication.getAppContext(), "guide");
        }
        return prefs;
    }

    /**
     * 判断是否是更新操作
     */
    public static boolean checkAndUpdateVersion() {
        String lastVersion = getPrefs().getString(VERSION_KEY, null);
        String curVersion = SystemUtil.getVersionName(PhoenixApplication.getAppContext());
        // Returns true on the first run (no stored version) and after any version change, and
        // stores the current version so the next call returns false.
        if (lastVersion != null && lastVersion.equals(curVersion)) {
            return false;
        }
        getPrefs().edit().putString(VERSION_KEY, curVersion).apply();
        return true;
    }
}
