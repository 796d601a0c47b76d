/*
 * Wraps a full-size control layer that is added at construction and exposed so callers can change
 * which controls show. It also offers a static search for the first such view inside any view
 * tree.
 */
package com.alvatix.playerv2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A video with its controls on top. */
public class PlaybackView extends FrameLayout {
    private final PlaybackControlView controlView;

    public PlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The control layer is created here rather than inflated, so getControlView never returns
        // null.
        controlView = new PlaybackControlView(context);
        addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PlaybackControlView getControlView() {
        return controlView;
    }

    public void hideControls() {
        controlView.setVisibility(GONE);
    }

    /** The first PlaybackView in view's tree, or null. */
    public static PlaybackView find(View view) {
        // The search is depth-first and pre-order: a match on the view itself wins, then children
        // are searched in index order, each subtree fully before the next sibling.
        if (view instanceof PlaybackView) {
            return (PlaybackView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PlaybackView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
