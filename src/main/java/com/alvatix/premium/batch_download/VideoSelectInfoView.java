/*
 * Row view for choosing a video, exposing its child views as public fields for callers to fill in.
 * The fields stay null until inflation finishes, when onFinishInflate looks them up by id. getView
 * returns the view itself, so it can be used wherever a BaseView is expected.
 */
package com.alvatix.premium.batch_download;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wandoujia.mvc.BaseView;
import com.wandoujia.rpc.R;

public class VideoSelectInfoView extends ConstraintLayout implements BaseView {
    public TextView title;
    public ImageView thumbnail;
    public TextView durationText;
    public TextView sizeText;

    public View selectBox;
    public View checkView;

    public VideoSelectInfoView(Context context) {
        super(context);
    }

    public VideoSelectInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSelectInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    /**
     * Lookups search this view's own children, so the inflated layout must contain views with
     * these ids; a missing id leaves that field null.
     */
    private void bindViews() {
        title = (TextView) findViewById(R.id.title);
        thumbnail = (ImageView) findViewById(com.mobiu.downloader.R.id.ki);
        durationText = (TextView) findViewById(com.mobiu.downloader.R.id.pn);
        sizeText = (TextView) findViewById(com.mobiu.downloader.R.id.a_6);
        selectBox = findViewById(com.mobiu.downloader.R.id.pe);
        checkView = findViewById(com.mobiu.downloader.R.id.a_5);
    }

    @Override
    public View getView() {
        return this;
    }
}
