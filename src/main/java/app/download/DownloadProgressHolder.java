package app.download;

import android.view.View;
import android.widget.TextView;

import com.alvatix.premium.views.SegmentedProgressBar;
import com.wandoujia.mvc.BaseView;

/** The views that show a download's progress: percent, speed, bar and text. */
public interface DownloadProgressHolder extends BaseView {
    TextView getPercentView();

    TextView getSpeedView();

    SegmentedProgressBar getProgressBar();

    TextView getProgressTextView();

    View getProgressView();
}
