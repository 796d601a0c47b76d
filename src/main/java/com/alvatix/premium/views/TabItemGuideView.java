/*
 * Overlays the screen with a translucent dark mask that leaves a rounded hole over one target
 * view, and adds a bold title below the hole, a confirm label near the bottom and an arrow image
 * centred on the hole. setTargetView must be called before the view is attached, because
 * onAttachedToWindow measures the target into targetRect and then builds every child from that
 * rect. onSizeChanged renders the mask into maskBitmap with the hole cut out, and onDraw paints
 * that bitmap beneath the children. A tap anywhere removes the guide from its parent, releases the
 * bitmap and then notifies the listener.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wandoujia.rpc.R;

import app.download.DensityUtil;
import app.download.RtlUtil;

public class TabItemGuideView extends RelativeLayout {
    /**
     * Hole bounds, filled by updateTargetRect and read by the child-placement methods and by
     * buildMaskBitmap.
     */
    private Rect targetRect = new Rect();
    /**
     * Full bounds of this view, reset on each size change and used as the outer clip of the mask.
     */
    private Rect viewRect = new Rect();
    private View targetView;
    private OnGuideActionListener callback;
    private Paint paint;
    private Bitmap maskBitmap;

    public TabItemGuideView(Context context) {
        this(context, null);
    }

    public TabItemGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItemGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable lets the overlay consume touches, so the views beneath it do not react
        // while it is shown.
        setFocusableInTouchMode(true);
        setClickable(true);
        setFocusable(true);
        // A ViewGroup skips onDraw by default; clearing this flag is what lets the mask bitmap be
        // painted.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The rect is computed first because the title, label and arrow all take their margins
        // from it.
        updateTargetRect();

        // Clearing children first keeps a second attach from stacking another copy of each child.
        removeAllViews();

        addTitleView();
        addEnjoyButton();
        addArrowView();

        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Stores the target's bounds widened by 2dp on one side: in left-to-right layouts the left
     * edge moves out, and the sign flip in right-to-left layouts moves the right edge out instead.
     * If dpToPx(2) returns 6, an LTR target at x=100 with width 200 gives left 94 and right 300;
     * in RTL left stays 100 and right becomes 306. Only the top is shifted by the parent's window
     * origin. Requires targetView to be set and the parent to be a ViewGroup.
     */
    private void updateTargetRect() {
        // convert the vertical coordinate to the parent view
        final ViewGroup parent = (ViewGroup) getParent();
        int[] parentOrigin = new int[2];
        parent.getLocationInWindow(parentOrigin);
        int[] targetViewLocation = new int[2];
        targetView.getLocationInWindow(targetViewLocation);
        int tolerancePx = DensityUtil.dpToPx(getContext(), 2);
        if (RtlUtil.isRtl(getContext())) {
            tolerancePx = -tolerancePx;
        }
        targetRect.left = targetViewLocation[0] - Math.max(tolerancePx, 0);
        targetRect.top = targetViewLocation[1] - parentOrigin[1];
        targetRect.right = targetViewLocation[0] + targetView.getMeasuredWidth() - Math.min(tolerancePx, 0);
        targetRect.bottom = targetRect.top + targetView.getMeasuredHeight();
    }

    private void addTitleView() {
        LayoutParams titleLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The title starts 56dp below the hole's bottom edge, between 16dp side margins.
        titleLayoutParams.topMargin = targetRect.bottom + DensityUtil.dpToPx(getContext(), 56);
        titleLayoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 16);
        titleLayoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 16);

        TextView titleView = new TextView(getContext());
        titleView.setTextSize(20f);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(R.string.tips_enjoy_movie);
        titleView.setLayoutParams(titleLayoutParams);

        addView(titleView);
    }

    private void addEnjoyButton() {
        LayoutParams confirmButtonParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        confirmButtonParams.addRule(ALIGN_PARENT_BOTTOM);

        Resources resources = getContext().getResources();
        // The label sits 16dp from the left edge when the is_right_to_left resource is true and
        // 16dp from the right otherwise.
        boolean isRtl = resources.getBoolean(R.bool.is_right_to_left);
        if (isRtl) {
            confirmButtonParams.addRule(ALIGN_PARENT_LEFT);
            confirmButtonParams.leftMargin = DensityUtil.dpToPx(getContext(), 16);
        } else {
            confirmButtonParams.addRule(ALIGN_PARENT_RIGHT);
            confirmButtonParams.rightMargin = DensityUtil.dpToPx(getContext(), 16);
        }
        confirmButtonParams.bottomMargin = DensityUtil.dpToPx(getContext(), 60);

        TextView confirmButton = new TextView(getContext());
        int vPadding = DensityUtil.dpToPx(getContext(), 8);
        int hPadding = DensityUtil.dpToPx(getContext(), 10);
        confirmButton.setPadding(hPadding, vPadding, hPadding, vPadding);
        confirmButton.setMinWidth(DensityUtil.dpToPx(getContext(), 120));
        confirmButton.setTextSize(14f);
        confirmButton.setTextColor(getResources().getColor(R.color.colorMain));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundDrawable(getResources().getDrawable(com.mobiu.downloader.R.drawable.r4));
        confirmButton.setText(R.string.enjoy);
        confirmButton.setLayoutParams(confirmButtonParams);

        // a tap anywhere on the guide dismisses it
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs before the callback, so the listener sees the guide already
                // removed and its bitmap released.
                dismiss();
                if (callback != null) {
                    callback.onAction();
                }
            }
        });

        addView(confirmButton);
    }

    /**
     * Assumes the view still has a ViewGroup parent; the null and recycled checks in onDraw keep a
     * later draw from touching the freed bitmap.
     */
    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(TabItemGuideView.this);

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    private void addArrowView() {
        Drawable arrowDrawable = getResources().getDrawable(com.mobiu.downloader.R.drawable.uv);
        LayoutParams arrowLayoutParams = new LayoutParams(
                arrowDrawable.getIntrinsicWidth(),
                arrowDrawable.getIntrinsicHeight()
        );
        // Offsets by half the size difference to centre the arrow on the hole: a 100px-wide hole
        // at left 50 with a 140px arrow gives a margin of 50 - 20 = 30, so the arrow spans 30 to
        // 170 around the hole's 50 to 150.
        arrowLayoutParams.topMargin = targetRect.top - (arrowDrawable.getIntrinsicHeight() - targetRect.height()) / 2;
        arrowLayoutParams.addRule(ALIGN_PARENT_LEFT);
        arrowLayoutParams.leftMargin = targetRect.left - (arrowDrawable.getIntrinsicWidth() - targetRect.width()) / 2;
        ImageView arrowView = new ImageView(getContext());
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        arrowView.setImageDrawable(arrowDrawable);
        arrowView.setLayoutParams(arrowLayoutParams);
        addView(arrowView);
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setCallback(OnGuideActionListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Size changes are the only trigger for rebuilding the mask, so the hole follows the
        // targetRect computed at attach time.
        viewRect.set(0, 0, w, h);
        buildMaskBitmap();
    }

    /**
     * The clip is narrowed to the view bounds minus a rounded rectangle with a 20dp corner radius
     * around targetRect, so filling with translucent black colours only the area outside the hole
     * and leaves the hole transparent.
     */
    private void buildMaskBitmap() {
        // Recycling happens before the size check, so with a zero size the field keeps a recycled
        // bitmap, which onDraw's isRecycled check skips.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        if (w > 0 && h > 0) {
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            // Adds anti-aliasing and bitmap filtering to every paint used on this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // clip outer rectangle pixels
            canvas.clipRect(viewRect);

            // clip target rectangle pixels
            final float radius = DensityUtil.dpToPx(getContext(), 20);
            Path path = new Path();
            path.addRoundRect(new RectF(targetRect), radius, radius, Path.Direction.CW);
            // The full-view clip less the rounded path leaves everything outside the hole
            // paintable.
            canvas.clipPath(path, Region.Op.DIFFERENCE);

            canvas.drawColor(0xC2000000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Children are drawn after onDraw, so the mask lies above the background but beneath the
        // title, label and arrow.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
    }

    public interface OnGuideActionListener {
        void onAction();
    }
}
