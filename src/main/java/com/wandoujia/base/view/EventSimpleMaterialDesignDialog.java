/*
 * The material dialog counterpart of EventDialog. Its Builder copies needCloseOnStop into the
 * dialog that newDialog makes. When that flag is set, show subscribes to the close-window event,
 * and dismiss drops the subscription before the dialog closes.
 */
package com.wandoujia.base.view;

import android.content.Context;

/** A SimpleMaterialDesignDialog that may close itself when its activity stops. */
public class EventSimpleMaterialDesignDialog extends SimpleMaterialDesignDialog
        implements EventCloseWindowDelegate.CloseListener {
    private boolean needCloseOnStop;
    private EventCloseWindowDelegate closeDelegate;

    protected EventSimpleMaterialDesignDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        if (needCloseOnStop) {
            closeDelegate = EventCloseWindowDelegate.initAndsubscriptionCloseEvent(closeDelegate, this);
        }
    }

    @Override
    public void dismiss() {
        EventCloseWindowDelegate.unsubscriptionCloseEvent(closeDelegate);
        super.dismiss();
    }

    @Override
    public void close() {
        // Skips dismiss for a dialog that is no longer shown, so a late event does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    public static class Builder extends SimpleMaterialDesignDialog.Builder {
        private boolean needCloseOnStop;

        public Builder(Context context) {
            super(context);
        }

        public Builder setNeedCloseOnStop(boolean needCloseOnStop) {
            this.needCloseOnStop = needCloseOnStop;
            return this;
        }

        @Override
        protected SimpleMaterialDesignDialog newDialog() {
            EventSimpleMaterialDesignDialog dialog = new EventSimpleMaterialDesignDialog(context);
            // Set directly, as the dialog has no setter for the flag; create() then applies the
            // remaining settings.
            dialog.needCloseOnStop = needCloseOnStop;
            return dialog;
        }
    }
}
