package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the target-tooltip library (it.sephiroth.android.library.targettooltip), which is
 * not served here. Only what the app calls: a tooltip view built from a layout, placed under its
 * anchor in the activity's content frame, hidden on tap or on hide().
 */
public final class Tooltip {

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    public interface Callback {
        void onTooltipClose(TooltipView view, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        int getTooltipId();

        void show();

        void hide();

        boolean isShown();
    }

    public static final class Builder {
        final int id;
        View anchor;
        CharSequence text;
        int maxWidth;
        int layoutId;
        boolean showArrow = true;
        Callback callback;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view) {
            this.anchor = view;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withCustomView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * This stub stores the flag but never reads it, so no arrow is drawn; the library draws
         * one pointing at the anchor when the flag is true.
         */
        public Builder withArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipViewImpl extends FrameLayout implements TooltipView {
        private final Builder builder;
        private boolean showing;

        /**
         * With no withCustomView call the layout id is 0 and inflating fails in this stub, while
         * the library falls back to a built-in layout.
         */
        TooltipViewImpl(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            View content = LayoutInflater.from(context).inflate(builder.layoutId, this, false);
            TextView text = (TextView) content.findViewById(android.R.id.text1);
            text.setText(builder.text);
            if (builder.maxWidth > 0) {
                text.setMaxWidth(builder.maxWidth);
            }
            addView(content);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(true);
                }
            });
        }

        @Override
        public int getTooltipId() {
            return builder.id;
        }

        /**
         * This stub always places the tooltip below the anchor, left edges aligned, with no
         * animation; the library places it by the gravity given with the anchor.
         */
        @Override
        public void show() {
            Activity activity = (Activity) getContext();
            ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
            if (frame == null || builder.anchor == null) {
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            int[] anchorPos = new int[2];
            int[] framePos = new int[2];
            builder.anchor.getLocationInWindow(anchorPos);
            frame.getLocationInWindow(framePos);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = anchorPos[0] - framePos[0];
            params.topMargin = anchorPos[1] - framePos[1] + builder.anchor.getHeight();
            frame.addView(this, params);
            showing = true;
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
        }

        @Override
        public void hide() {
            close(false);
        }

        public boolean isShowing() {
            return showing;
        }

        private void close(boolean fromUser) {
            if (!showing) {
                return;
            }
            showing = false;
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, fromUser);
                builder.callback.onTooltipHidden(this);
            }
        }
    }
}
