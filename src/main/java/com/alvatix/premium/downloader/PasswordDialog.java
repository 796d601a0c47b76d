/*
 * Asks for the password of the secret folder and opens SecretFileActivity when it is accepted.
 * show() reads SecretPrefs once to choose between two modes: creating a password, with two fields,
 * or checking one, with a single field. It builds both fields with newField. It then replaces the
 * positive button's click handling after the dialog is shown, so that wrong input leaves the
 * dialog open with an error on the field.
 */
package com.alvatix.premium.downloader;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.wandoujia.rpc.R;

import app.download.MaskedPasswordTransformation;
import app.download.SecretPrefs;

/**
 * The lock of the secret folder. With no password yet it asks for a new one twice; afterwards it
 * asks for the password. The right one opens SecretFileActivity.
 */
public class PasswordDialog {
    private final Activity activity;

    public PasswordDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The mode is fixed when the dialog is built. A password saved elsewhere while it is open
        // does not switch it to checking.
        final boolean creating = !SecretPrefs.hasPassword();
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText password = newField(creating ? R.string.secret_new_password : R.string.secret_password);
        // The repeat field is always built, but it is only added to the layout, and only read,
        // when a new password is being created.
        final EditText repeat = newField(R.string.secret_repeat_password);
        fields.addView(password);
        if (creating) {
            fields.addView(repeat);
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_secret_lock)
                .setView(fields)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // getButton only works once the dialog has been shown, so the listener is set after
        // show(). A listener set through the builder would dismiss the dialog on every click,
        // including clicks with bad input.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = password.getText().toString();
                if (creating) {
                    // Text shorter than four characters, or text that differs from the repeat
                    // field, is turned down with the mismatch error on the repeat field. For
                    // example, "123" fails even when both fields match.
                    if (text.length() < 4 || !text.equals(repeat.getText().toString())) {
                        repeat.setError(activity.getString(R.string.secret_password_mismatch));
                        return;
                    }
                    SecretPrefs.setPassword(text);
                } else if (!SecretPrefs.checkPassword(text)) {
                    password.setError(activity.getString(R.string.secret_password_wrong));
                    return;
                }
                // Dismissal and navigation happen only after the password has been saved or has
                // matched.
                dialog.dismiss();
                activity.startActivity(new Intent(activity, SecretFileActivity.class));
            }
        });
    }

    private EditText newField(int hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        // The numeric password input type gives a number keypad and keeps the field out of
        // suggestions.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setTransformationMethod(new MaskedPasswordTransformation("*"));
        return field;
    }
}
