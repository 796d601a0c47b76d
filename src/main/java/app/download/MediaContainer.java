package app.download;

import android.view.ViewGroup;

/** A place on a page where a video shows. */
public interface MediaContainer {
    ViewGroup getContainerView();
}
