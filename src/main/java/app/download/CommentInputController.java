package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mobiu.downloader.R;
import com.wandoujia.em.common.proto.Card;

/**
 * The text box of a reply panel for a card: it takes the keyboard when the panel shows, tells
 * whether something typed would be lost, and clears it.
 */
public class CommentInputController {
    /** Told about the reply panel's input. */
    public interface CommentInputListener {
    }

    private final Context context;
    private final boolean replyEnabled;
    private EditText inputView;

    public CommentInputController(Context context, Card card, CommentInputListener listener,
                                  int sourceType, boolean replyEnabled) {
        this.context = context;
        this.replyEnabled = replyEnabled;
    }

    public void bind(View rootView) {
        inputView = (EditText) rootView.findViewById(R.id.comment_input);
        inputView.setEnabled(replyEnabled);
    }

    /** Takes the keyboard away. */
    public void reset() {
        if (inputView != null) {
            inputMethodManager().hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    public boolean hasUnsavedInput() {
        return inputView != null && !TextUtils.isEmpty(inputView.getText().toString().trim());
    }

    public void clearInput() {
        if (inputView != null) {
            inputView.setText("");
        }
    }

    /** Gives the text box the keyboard after delayMs (at once when negative). */
    public void showKeyboard(int delayMs) {
        if (inputView == null) {
            return;
        }
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.requestFocus();
                inputMethodManager().showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, Math.max(delayMs, 0));
    }

    /** The panel is in place: typing goes on at the end of the text. */
    public void onPanelShown() {
        if (inputView != null) {
            inputView.setSelection(inputView.getText().length());
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
