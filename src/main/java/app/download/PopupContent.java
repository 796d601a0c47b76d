package app.download;

import android.view.View;
import android.widget.TextView;

/**
 * Content shown in a popup: its view and the title view the popup shows above it.
 */
public interface PopupContent {
    View getView();

    TextView getTitleView();
}
