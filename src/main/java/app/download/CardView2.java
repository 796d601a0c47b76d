package app.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.phoenix.view.button.SubActionButton;
import com.wandoujia.mvc.BaseView;

/** The views of a card that show its model; null where the card's layout has none. */
public interface CardView2 extends BaseView {
    TextView getTitleView();

    TextView getDescriptionView();

    ImageView getIconView();

    TextView getAuthorView();

    TextView getSubtitleView();

    TextView getExtraView();

    ImageView getThumbnailView();

    SubActionButton getSubActionButton();

    ImageView getAvatarView();

    View getFooterView();
}
