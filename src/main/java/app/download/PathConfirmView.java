package app.download;

import android.view.View;
import android.widget.TextView;

import com.mobiu.downloader.R;

/**
 * The folder picker's bottom bar: the folder that would be chosen, and the button that chooses it.
 */
public class PathConfirmView {
    private final TextView pathText;

    public PathConfirmView(View view, View.OnClickListener onConfirm) {
        pathText = (TextView) view.findViewById(R.id.path_confirm_text);
        view.findViewById(R.id.path_confirm_button).setOnClickListener(onConfirm);
    }

    public void setPath(String path) {
        pathText.setText(path);
    }
}
