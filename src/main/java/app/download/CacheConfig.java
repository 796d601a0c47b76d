package app.download;

import com.alvatix.premium.configs.Config;

public class CacheConfig {
    /** Whether a video push preloads its video before or while it is shown. */
    public static boolean isPushPreloadEnabled() {
        return Config.getContentBoolean("key.enable_push_preload", false);
    }

    /** Exact preloading (a fixed byte budget) unless the server config switches to fuzzy. */
    public static boolean isExactCache() {
        return Config.getContentBoolean("key.preload_exact_cache", true);
    }
}
