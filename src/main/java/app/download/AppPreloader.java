package app.download;

import android.app.Application;

import com.alvatix.premium.configs.Config;

/**
 * Work done behind the splash screen, off the main thread, before the home opens: the settings
 * files are loaded, the first launch time is kept and the download folder is set up.
 */
public class AppPreloader {

    public static void preload(Application application) {
        Config.refreshConfigs();
        if (Config.getFirstLaunchAppTime() == 0L) {
            Config.setFirstLaunchAppTime(System.currentTimeMillis());
        }
        Config.initDownloadDir();
    }
}
