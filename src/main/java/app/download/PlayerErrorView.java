package app.download;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.wandoujia.rpc.R;

/**
 * The error panel of the video player, inflated from its stub the first time playback fails.
 */
public class PlayerErrorView {
    private final ViewStub stub;
    private View view;

    public PlayerErrorView(ViewStub stub) {
        this.stub = stub;
    }

    /** text: what failed (the file), mediaId and url: what it was played from. */
    public void show(String text, String mediaId, String url) {
        if (view == null) {
            view = stub.inflate();
        }
        view.setVisibility(View.VISIBLE);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(view.getContext().getString(R.string.player_error, text != null ? text : mediaId));
    }
}
