package app.download;

import android.content.Context;

import com.alvatix.premium.configs.Config;

/** After the user picks a region, the region that the server guessed is dropped and asked for again. */
public final class RegionChangeHandler {
    private RegionChangeHandler() {
    }

    public static void onRegionChanged(Context context) {
        Config.setServerLocationCode("");
        Config.setLastFetchLocationTime(0L);
    }
}
