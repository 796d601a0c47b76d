/*
 * A tab item that inflates its own layout holding an icon and a title. Callers fill both from
 * resource ids and mirror selection onto them. The icon is also exposed so callers can change it
 * directly.
 */
package com.alvatix.premium.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.alvatix.premium.views.PointImageView;

public class NavigationBarItemView extends FrameLayout {

    private PointImageView pointImageView;
    private TextView titleView;

    public NavigationBarItemView(Context context) {
        super(context);
        initView();
    }

    public NavigationBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NavigationBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with attachToRoot true makes the children part of this frame, so the lookups below
     * find them; every constructor calls this, so both fields are set before setItem or
     * setSelected can run.
     */
    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.m7, this, true);
        titleView = findViewById(R.id.a5s);
        pointImageView = findViewById(R.id.a5r);
    }

    public void setItem(int resId, int textResId) {
        titleView.setText(getContext().getString(textResId));
        pointImageView.setImageResource(resId);
    }

    public PointImageView getPointImageView() {
      return pointImageView;
    }

    /**
     * Forwards selection to the icon and the title, and switches the title between bold and normal
     * weight so the chosen tab reads heavier.
     */
    @Override
    public void setSelected(boolean selected) {
        pointImageView.setSelected(selected);
        titleView.setSelected(selected);
        titleView.setTypeface(null,
                selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
