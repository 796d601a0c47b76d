/*
 * A plain dialog that subscribes to the close-window event on show when needCloseOnStop is set,
 * and dismisses itself when the event arrives. Every dismiss drops the subscription, so a
 * dismissed dialog no longer reacts to later events.
 */
package com.wandoujia.base.view;

import android.app.Dialog;
import android.content.Context;

/** A dialog that may close itself when its activity stops (the close-window event). */
public class EventDialog extends Dialog implements EventCloseWindowDelegate.CloseListener {
    private boolean needCloseOnStop;
    private EventCloseWindowDelegate closeDelegate;

    public EventDialog(Context context) {
        super(context);
    }

    public EventDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setNeedCloseOnStop(boolean needCloseOnStop) {
        this.needCloseOnStop = needCloseOnStop;
    }

    public boolean isNeedCloseByFinishEvent() {
        return needCloseOnStop;
    }

    @Override
    public void show() {
        super.show();
        // The flag is read only here, so a change made after show takes effect at the next show.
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
        if (isShowing()) {
            dismiss();
        }
    }
}
