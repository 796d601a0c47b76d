/*
 * A fixed-size card tile showing a media thumbnail, a type tag and a selection mark. The
 * constructor inflates the layout into this frame and binds the annotated fields through
 * ButterKnife. This lets setItemSize, bindVideoInfo and setSelect use those views right after
 * construction.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.wandoujia.base.utils.CollectionUtils;

import java.util.List;

import app.download.ImageLoader2;

public class InsFormatItemView extends FrameLayout {

    @BindView(R.id.a2j)
    ImageView mTagImg;

    @BindView(R.id.rx)
    ImageView mSelectImg;

    @BindView(R.id.ki)
    ImageView mCoverImg;

    @BindView(R.id.vf)
    View mMaskImg;

    @BindView(R.id.pj)
    CardView mCardView;

    private int itemWidth;
    private int itemHeight;

    public InsFormatItemView(Context context) {
        this(context, null);
    }

    public InsFormatItemView(Context context, int width, int height) {
        this(context);
        // Runs after the chained constructor has bound mCardView, which setItemSize needs.
        setItemSize(width, height);
    }

    public InsFormatItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsFormatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.jw, this);
        ButterKnife.bind(this, this);
    }

    public void setItemSize(int w, int h) {
        itemWidth = w;
        itemHeight = h;
        // Uses FrameLayout params because the card sits inside this frame; the width and height
        // are applied exactly as given.
        LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
        mCardView.setLayoutParams(layoutParams);
    }

    public void bindVideoInfo(VideoInfo videoInfo) {
        // A null videoInfo changes nothing, so whatever was bound before stays visible.
        if (null != videoInfo) {
            List<Format> videoFormats = videoInfo.getFormats();
            // Only the first format decides the tag. A video type shows the video icon and video
            // placeholder, any other type shows the image icon and default placeholder, and no
            // formats hides the tag.
            Format format = CollectionUtils.isEmpty(videoFormats) ? null : videoFormats.get(0);
            int placeHolderId = R.drawable.a15;
            if (null != format) {
                if (MediaUtil.isVideo(format.getMediaType())) {
                    mTagImg.setImageResource(com.wandoujia.rpc.R.drawable.ic_video_mini_svg);
                    placeHolderId = R.drawable.a16;
                } else { //inner is not play video
                    mTagImg.setImageResource(com.wandoujia.rpc.R.drawable.ic_image_mini_svg);
                }
                mTagImg.setVisibility(VISIBLE);
            } else {
                mTagImg.setVisibility(GONE);
            }
            String thumbUrl = videoInfo.getThumbnailUrl();
            ImageLoader2.loadUrl(mCoverImg, thumbUrl, placeHolderId);
        }
    }

    public void setSelect(boolean isSelect) {
        mMaskImg.setVisibility(isSelect ? VISIBLE : GONE);
        // The check icon is always visible; only the mask and the icon image follow the selection.
        mSelectImg.setVisibility(VISIBLE);
        if (isSelect) {
            mSelectImg.setImageResource(com.wandoujia.rpc.R.drawable.ic_checked_with_red_background);
        } else {
            mSelectImg.setImageResource(R.drawable.hx);
        }
    }
}
