/*
 * Shows the message as a single padded TextView built in code, and a tap anywhere on it closes the
 * popup.
 */
package app.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.premium.views.PopupFragment;
import com.mobiu.downloader.R;

/**
 * Says that this format needs the FFmpeg plugin, which is not installed.
 */
public class FfmpegRequiredPopup extends PopupFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(R.string.ffmpeg_plugin_required);
        // Converts 16 dp to pixels and cuts it to an int: density 2.0 gives 32 px, and density 1.5
        // gives 24 px.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return text;
    }
}
