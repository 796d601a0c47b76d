package app.download;

import com.alvatix.player_guide.IPlayerGuide;

/**
 * The part of the app component that gives the player guide.
 */
public interface PlayerGuideComponent {
    IPlayerGuide getPlayerGuide();
}
