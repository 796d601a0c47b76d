/*
 * Abstract RelativeLayout base for notification card views. It keeps a handled listener and an
 * entry type, both set from outside, and its three constructors pass straight to the matching
 * RelativeLayout constructors.
 */
package com.alvatix.premium.notification.notifycard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alvatix.premium.notification.notifycard.generator.INotifyCardGenerator;

public abstract class NotifyCardView extends RelativeLayout {

    private OnHandledListener onHandledListener;
    /**
     * Starts as OTHER until setEntryType is called; subclasses read this protected field directly.
     */
    protected INotifyCardGenerator.EntryType entryType = INotifyCardGenerator.EntryType.OTHER;

    public NotifyCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotifyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyCardView(Context context) {
        super(context);
    }

    public void setOnHandledListener(OnHandledListener onHandledListener) {
        this.onHandledListener = onHandledListener;
    }

    public void setEntryType(INotifyCardGenerator.EntryType entryType) {
        this.entryType = entryType;
    }

    /**
     * Declares no methods, so the only use the shown code makes of it is to be held in
     * onHandledListener.
     */
    public interface OnHandledListener {
    }
}
