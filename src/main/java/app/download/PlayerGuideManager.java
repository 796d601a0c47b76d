package app.download;

import com.alvatix.player_guide.PlayerGuideAdPos;

/**
 * Which player-guide places are on. The guide service is not part of this build (stubs/), so
 * none is.
 */
public class PlayerGuideManager {
    private static final PlayerGuideManager INSTANCE = new PlayerGuideManager();

    public static PlayerGuideManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(PlayerGuideAdPos pos) {
        return false;
    }

    /** Whether a guide is on at that place. */
    public static boolean hasGuide(PlayerGuideAdPos pos) {
        return INSTANCE.isEnabled(pos);
    }
}
