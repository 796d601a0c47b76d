/*
 * Builds material alert dialogs from a title, a message, an optional custom view and up to three
 * labelled buttons. The Builder only records settings. create() asks newDialog for the instance,
 * so a subclass can supply its own dialog type, and then applies the settings to it; show()
 * creates and shows in one step. Buttons sit in fixed slots 0 to 2, mapped to the AlertDialog
 * button ids at creation.
 */
package com.wandoujia.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;

/** A material alert dialog: title, message or view, and up to three buttons. */
public class SimpleMaterialDesignDialog extends AlertDialog {
    protected SimpleMaterialDesignDialog(Context context) {
        super(context);
    }

    /** Sets a button, a shown one's label too; icon may be null. */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
            Drawable icon) {
        // Passes the arguments in the order that AlertDialog's setButton overload with an icon
        // takes them.
        setButton(whichButton, text, icon, listener);
        // getButton gives null until the dialog's views exist, so the label is only updated
        // directly on a dialog that has been shown; before that, the text recorded above is used
        // when it is built.
        if (getButton(whichButton) != null) {
            getButton(whichButton).setText(text);
        }
    }

    public static class Builder {
        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * Slot 0 is positive, 1 negative and 2 neutral, matching the which array in create().
         */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners =
                new DialogInterface.OnClickListener[3];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            // Fills slot 2, which create() maps to BUTTON_NEUTRAL.
            return button(2, context.getText(textId), listener);
        }

        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            // A later call for the same slot replaces both text and listener; a null text leaves
            // the button out of the dialog.
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        /** The dialog that create() fills in; subclasses give their own kind. */
        protected SimpleMaterialDesignDialog newDialog() {
            return new SimpleMaterialDesignDialog(context);
        }

        public SimpleMaterialDesignDialog create() {
            SimpleMaterialDesignDialog dialog = newDialog();
            dialog.setTitle(title);
            // Message and view are applied only when given; the title is set even when null.
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            // Example: if only the positive and neutral buttons were set, slot 1 is null, so the
            // dialog gets BUTTON_POSITIVE and BUTTON_NEUTRAL and no negative button.
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    // A button without a listener just closes the dialog.
                    dialog.setButton(which[i], buttonTexts[i], buttonListeners[i], null);
                }
            }
            return dialog;
        }

        public SimpleMaterialDesignDialog show() {
            // Returns the shown dialog so the caller can dismiss it later.
            SimpleMaterialDesignDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
