/*
 * Puts start, end, top and bottom drawables on a text view, read from custom attributes or set
 * later in code. Constructors that get attributes load all four drawables and apply them at once.
 * setDrawable replaces one slot and reapplies all four from the stored fields, so those fields
 * decide what is shown. Relative start/end placement is used on Jelly Bean MR1 and later,
 * left/right placement before that.
 */
package com.alvatix.premium.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mobiu.downloader.R;

public class DrawableCompatTextView extends AppCompatTextView {
    /**
     * The four fields hold the current compound drawables; null means that slot shows nothing.
     */
    private Drawable drawableStart = null;
    private Drawable drawableEnd = null;
    private Drawable drawableBottom = null;
    private Drawable drawableTop = null;


    public DrawableCompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables(context, attrs);
    }

    public DrawableCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context, attrs);
    }

    /**
     * There are no attributes to read, so all slots stay null until setDrawable is called.
     */
    public DrawableCompatTextView(Context context) {
        super(context);

    }

    private void initDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DrawableCompatTextView);
            // On Lollipop and later the typed array inflates the drawable itself; older releases
            // read the resource id and load it through AppCompatResources instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.drawableStart = ta.getDrawable(R.styleable.DrawableCompatTextView_drawableStartCompat);
                this.drawableEnd = ta.getDrawable(R.styleable.DrawableCompatTextView_drawableEndCompat);
                this.drawableBottom = ta.getDrawable(R.styleable.DrawableCompatTextView_drawableBottomCompat);
                this.drawableTop = ta.getDrawable(R.styleable.DrawableCompatTextView_drawableTopCompat);
            } else {
                int res;
                // -1 is the default when the attribute is absent, so an unset slot keeps its null.
                res = ta.getResourceId(R.styleable.DrawableCompatTextView_drawableStartCompat, -1);
                if (res != -1) {
                    this.drawableStart = AppCompatResources.getDrawable(context, res);
                }

                res = ta.getResourceId(R.styleable.DrawableCompatTextView_drawableEndCompat, -1);
                if (res != -1) {
                    this.drawableEnd = AppCompatResources.getDrawable(context, res);
                }

                res = ta.getResourceId(R.styleable.DrawableCompatTextView_drawableBottomCompat, -1);
                if (res != -1) {
                    this.drawableBottom = AppCompatResources.getDrawable(context, res);
                }

                res = ta.getResourceId(R.styleable.DrawableCompatTextView_drawableTopCompat, -1);
                if (res != -1) {
                    this.drawableTop = AppCompatResources.getDrawable(context, res);
                }
            }
            // Before JELLY_BEAN_MR1, start and end are placed on left and right whatever the
            // layout direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(this.drawableStart, this.drawableTop, this.drawableEnd, this.drawableBottom);
            } else {

                this.setCompoundDrawablesWithIntrinsicBounds(this.drawableStart, this.drawableTop, this.drawableEnd, this.drawableBottom);
            }

            // The typed array is recycled only after every attribute read is done.
            ta.recycle();
        }
    }

    /**
     * Passing -1 as drawableRes clears the slot at drawablePos; positions follow the same 0 to 3
     * mapping as the overload below.
     */
    public void setDrawable(int drawableRes, int drawablePos) {
        Drawable drawable = null;
        if (drawableRes != -1) {
            drawable = loadDrawable(this.getContext(), drawableRes);
        }

        this.setDrawable(drawable, drawablePos);
    }

    public void setDrawable(Drawable drawable, int drawablePos) {
        // 0 = start, 1 = end, 2 = top, 3 = bottom
        switch (drawablePos) {
            case 0:
                this.drawableStart = drawable;
                break;
            case 1:
                this.drawableEnd = drawable;
                break;
            case 2:
                this.drawableTop = drawable;
                break;
            case 3:
                this.drawableBottom = drawable;
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Argument order is start, top, end, bottom, matching the framework method rather than
            // the order of the position codes.
            this.setCompoundDrawablesRelativeWithIntrinsicBounds(this.drawableStart, this.drawableTop, this.drawableEnd, this.drawableBottom);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(this.drawableStart, this.drawableTop, this.drawableEnd, this.drawableBottom);
        }

    }

    public Drawable getDrawableEnd() {
        return this.drawableEnd;
    }

    /**
     * Tries AppCompatResources first. If that throws, it falls back to ResourcesCompat on API 21
     * and later, or to the plain Resources lookup below that. It returns null if the fallback also
     * fails, and setDrawable treats that null as clearing the slot.
     */
    private static Drawable loadDrawable(Context context, int resourceId) {
        try {
            return AppCompatResources.getDrawable(context, resourceId);
        } catch (Exception e) {
            int currentapiVersion = Build.VERSION.SDK_INT;

            try {
                return currentapiVersion >= 21 ? ResourcesCompat.getDrawable(context.getResources(), resourceId, null) : context.getResources().getDrawable(resourceId);
            } catch (Exception fallbackError) {
                return null;
            }
        }
    }
}
