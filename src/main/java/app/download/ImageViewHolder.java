package app.download;

import com.phoenix.view.button.StatefulImageView;
import com.wandoujia.mvc.BaseView;

/** A view with an action image. */
public interface ImageViewHolder extends BaseView {
    StatefulImageView getActionImageView();
}
