/*
 * Feeds a pager one page per drawable resource id. Each page is inflated from a layout and its
 * image is loaded with Picasso. Pages are added to and removed from the container as the pager
 * asks, and each page's view also serves as its key object.
 */
package com.alvatix.premium.downloader;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobiu.downloader.R;

import com.squareup.picasso.Picasso;

public class GuidePagerAdapter extends PagerAdapter {

    private int[] imageResIds;

    public GuidePagerAdapter(int[] imageResIds) {
        // A null array becomes an empty one, so getCount returns 0 and no page is created.
        this.imageResIds = imageResIds == null ? new int[0] : imageResIds;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container, position);
        container.addView(view);
        return view;
    }

    private View createItemView(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.pu, container, false);
        // The cast requires the layout's root view to be an ImageView.
        Picasso.with(container.getContext()).load(imageResIds[position]).into((ImageView) view);
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the view and the key object are the
        // same.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
