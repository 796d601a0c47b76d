package app.download;

import android.support.v7.widget.RecyclerView;

/**
 * Player control of a playable list: while the page is paused its list's image loading stops,
 * and the list's share requests go through shareHelper.
 */
public class DefaultPlayerController implements PlayerController {
    private final RecyclerView recyclerView;
    private final ListShareHelper shareHelper;

    public DefaultPlayerController(RecyclerView recyclerView, ListShareHelper shareHelper) {
        this.recyclerView = recyclerView;
        this.shareHelper = shareHelper;
    }

    @Override
    public void onPause() {
        recyclerView.stopScroll();
        ScrollPauseManager.getInstance().pause(toString());
    }

    @Override
    public void onResume() {
        ScrollPauseManager.getInstance().resume(toString(), false);
    }
}
