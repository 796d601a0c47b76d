package app.download;

import android.view.View;

import com.alvatix.premium.views.QueryVideoInfoView;
import com.mobiu.downloader.R;

/**
 * The chooser's extraction status: loading while the task runs, a retry when it ended without info,
 * hidden once the info is there.
 */
public class ExtractStatusView {
    public interface RetryListener {
        void onRetry();
    }

    private final QueryVideoInfoView statusView;

    public ExtractStatusView(View rootView, final RetryListener listener) {
        statusView = (QueryVideoInfoView) rootView.findViewById(R.id.extract_status);
        statusView.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
    }

    public void update(boolean hasVideoInfo, boolean inProgress) {
        if (hasVideoInfo) {
            statusView.setViewMode(QueryVideoInfoView.ViewMode.GONE);
        } else {
            statusView.setViewMode(inProgress ? QueryVideoInfoView.ViewMode.LOADING : QueryVideoInfoView.ViewMode.FAILED);
        }
    }
}
