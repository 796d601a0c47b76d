/*
 * A card laid out as a RelativeLayout that, once inflated, looks up its child views by id and
 * hands them out through four holder objects for card content, the download button, the action
 * image and download progress. The constructor reads a progress-view resource id from XML
 * attributes. onFinishInflate then fills the view fields. Each holder reads the fields only when
 * one of its getters is called, so getters used before inflation finishes return null.
 * dispatchSetPressed changes how the card's pressed state reaches its children.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.phoenix.view.button.StatefulButton;
import com.phoenix.view.button.StatefulImageView;
import com.phoenix.view.button.SubActionButton;

import app.download.ButtonHolder;
import app.download.Card2;
import app.download.CardView2;
import app.download.DownloadProgressHolder;
import app.download.ImageViewHolder;
import app.download.ShareLayoutInflater;

public class ContentCardView extends RelativeLayout implements Card2 {
    /**
     * Resource id taken from the first attribute of the styleable, or 0 when the layout does not
     * set it; it is resolved only when getProgressView is called.
     */
    private int progressViewId;

    private SegmentedProgressBar progressBar;

    private TextView percentView;
    private TextView speedView;
    private TextView progressTextView;
    private StatefulImageView actionImageView;
    protected StatefulButton downloadButton;
    protected SubActionButton subActionButton;

    private TextView titleView;
    private TextView authorView;
    private TextView subtitleView;
    private TextView descriptionView;
    private TextView extraView;

    private ImageView avatarView;
    private ImageView iconView;
    private ImageView thumbnailView;

    private View footerView;

    public ContentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getResourceId(0, 0) reads index 0 of the styleable's attribute array and falls back to
        // 0. The array is recycled right after, so it must not be read later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadableProgressView, 0, 0);
        progressViewId = a.getResourceId(0, 0);
        a.recycle();
    }

    public static ContentCardView inflate(ViewGroup parent) {
        // The cast holds only if the root of the inflated layout is this class; any other root
        // type throws ClassCastException here.
        return (ContentCardView)ShareLayoutInflater.inflate(parent, com.mobiu.downloader.R.layout.du);
    }

    @Override
    protected void onFinishInflate() {
        // Super runs first so the base class finishes its inflate handling before the children are
        // looked up. Until this method runs, every view field below is null.
        super.onFinishInflate();
        titleView = (TextView) findViewById(com.wandoujia.rpc.R.id.title);
        descriptionView = (TextView) findViewById(R.id.lh);
        avatarView = (ImageView) findViewById(R.id.a3u);
        iconView = (ImageView) findViewById(com.wandoujia.rpc.R.id.icon);
        authorView = (TextView) findViewById(R.id.pn);
        thumbnailView = (ImageView) findViewById(R.id.ql);
        actionImageView = (StatefulImageView) findViewById(R.id.rp);
        subActionButton = (SubActionButton) findViewById(R.id.o8);

        percentView = (TextView) findViewById(R.id.rr);
        progressTextView = (TextView) findViewById(R.id.rq);
        speedView = (TextView) findViewById(R.id.l);
        progressBar = (SegmentedProgressBar) findViewById(R.id.rs);

        subtitleView = (TextView) findViewById(R.id.kb);
        extraView = (TextView) findViewById(R.id.oa);

        footerView = findViewById(R.id.a3t);
    }

    @Override
    public CardView2 getCardView() {
        // Each call builds a new wrapper. It does not copy the fields but reads them at call time,
        // so it reflects later changes to subActionButton too.
        return new CardView2() {
            @Override
            public TextView getTitleView() {
                return titleView;
            }

            @Override
            public TextView getDescriptionView() {
                return descriptionView;
            }

            @Override
            public ImageView getIconView() {
                return iconView;
            }

            @Override
            public TextView getAuthorView() {
                return authorView;
            }

            @Override
            public TextView getSubtitleView() {
                return subtitleView;
            }

            @Override
            public TextView getExtraView() {
                return extraView;
            }

            @Override
            public ImageView getThumbnailView() {
                return thumbnailView;
            }

            @Override
            public SubActionButton getSubActionButton() {
                return subActionButton;
            }

            @Override
            public View getView() {
                return ContentCardView.this;
            }

            @Override
            public ImageView getAvatarView() {
                return avatarView;
            }

            @Override
            public View getFooterView() {
                return footerView;
            }
        };
    }

    public ButtonHolder getButton() {
        // downloadButton is protected, so the returned holder yields whatever value the field
        // holds when getDownloadButton is called, including null.
        return new ButtonHolder() {
            @Override
            public StatefulButton getDownloadButton() {
                return downloadButton;
            }

            @Override
            public View getView() {
                return ContentCardView.this;
            }
        };
    }

    @Override
    public ImageViewHolder getImageView() {
        return new ImageViewHolder() {
            @Override
            public StatefulImageView getActionImageView() {
                return actionImageView;
            }

            @Override
            public View getView() {
                return ContentCardView.this;
            }
        };
    }

    @Override
    public DownloadProgressHolder getDownloadProgress() {
        return new DownloadProgressHolder() {
            @Override
            public TextView getPercentView() {
                return percentView;
            }

            @Override
            public TextView getSpeedView() {
                return speedView;
            }

            @Override
            public SegmentedProgressBar getProgressBar() {
                return progressBar;
            }

            @Override
            public TextView getProgressTextView() {
                return progressTextView;
            }

            @Override
            public View getProgressView() {
                // Unlike the other getters, this one searches the view tree on every call using
                // the id read in the constructor, not a cached field.
                return findViewById(progressViewId);
            }

            @Override
            public View getView() {
                return ContentCardView.this;
            }
        };
    }

    // Clickable children keep their own pressed state when the card is pressed.
    @Override
    protected void dispatchSetPressed(final boolean pressed) {
        // Only direct children are visited. Deeper descendants get their state through each
        // child's own setPressed handling.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // A child is skipped only when the card is being pressed and the child is clickable or
            // long-clickable. On release every child is cleared. For example, pressing the card
            // marks a plain TextView pressed but leaves a clickable button alone, and releasing
            // unpresses both.
            if (!(pressed && (child.isClickable() || child.isLongClickable()))) {
                child.setPressed(pressed);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
