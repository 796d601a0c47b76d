package app.download;

import android.view.ViewGroup;

/** The video place of a detail (player) page. */
public class DetailMediaContainer implements MediaContainer {
    private final ViewGroup view;

    public DetailMediaContainer(ViewGroup view) {
        this.view = view;
    }

    @Override
    public ViewGroup getContainerView() {
        return view;
    }
}
