package app.download;

import com.alvatix.premium.configs.Config;

/**
 * Which edition of the app this is, as the server config says.
 */
public class FeatureConfig {
    public static final FeatureConfig INSTANCE = new FeatureConfig();

    /** The watch edition shares videos as "watch_video" content. */
    public boolean isWatchVersion() {
        return Config.getContentBoolean("key.is_watch_version", false);
    }
}
