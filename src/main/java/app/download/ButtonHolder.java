package app.download;

import com.phoenix.view.button.StatefulButton;
import com.wandoujia.mvc.BaseView;

/** A view with a download button. */
public interface ButtonHolder extends BaseView {
    StatefulButton getDownloadButton();
}
