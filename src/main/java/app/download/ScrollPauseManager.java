package app.download;

import java.util.HashSet;
import java.util.Set;

/** Pauses the list images' loading while any list is being dragged, and resumes it after. */
public final class ScrollPauseManager {
    public static final String IMAGE_TAG = "list_image";
    private static final ScrollPauseManager INSTANCE = new ScrollPauseManager();
    private final Set<String> pausers = new HashSet<>();

    public static ScrollPauseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pause(String who) {
        if (pausers.add(who) && pausers.size() == 1) {
            ImageLoader2.getPicasso().pauseTag(IMAGE_TAG);
        }
    }

    /** Ends who's pause; with all, every pause ends. */
    public synchronized void resume(String who, boolean all) {
        boolean removed = all ? !pausers.isEmpty() : pausers.remove(who);
        if (all) {
            pausers.clear();
        }
        if (removed && pausers.isEmpty()) {
            ImageLoader2.getPicasso().resumeTag(IMAGE_TAG);
        }
    }
}
