package app.download;

import com.wandoujia.mvc.BaseView;

/** A feed card view: its text and pictures, its action image and its download progress. */
public interface Card2 extends BaseView {
    CardView2 getCardView();

    ImageViewHolder getImageView();

    DownloadProgressHolder getDownloadProgress();
}
