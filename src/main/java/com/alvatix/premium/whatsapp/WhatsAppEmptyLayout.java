/*
 * Turns an empty listing into a full-size placeholder: it inflates a layout into itself, sizes its
 * image from the screen width, and wires one child to launch the main app and log a click. The tap
 * is remembered in the clicked flag. The host reads and resets that flag through setClicked, which
 * returns the previous value. The fragment uses this on resume to decide whether to reload.
 */
package com.alvatix.premium.whatsapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.wandoujia.rpc.R;

import app.download.DensityUtil;

public class WhatsAppEmptyLayout extends RelativeLayout {
    /**
     * Set only by the tap handler and by setClicked, so it stays true from a tap until the host
     * resets it.
     */
    private boolean clicked;

    public WhatsAppEmptyLayout(Context context) {
        super(context);
        initView(context);
    }

    public WhatsAppEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WhatsAppEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors share this setup, so the view looks the same whether it is built in
     * code or inflated from XML. Inflating with this as the root puts the layout's children
     * directly under this RelativeLayout.
     */
    private void initView(Context context) {
        setBackgroundResource(R.color.background_block_normal_color);
        inflate(context, com.mobiu.downloader.R.layout.qh, this);

        ImageView imageView = (ImageView) findViewById(com.mobiu.downloader.R.id.aa4);
        // The width is the screen width minus a 45dp margin on each side, and the height keeps a
        // 552:120 width-to-height ratio. For example, a 1080px screen at 3x density gives 1080 -
        // 270 = 810px wide and 810 * 120 / 552 = 176px tall.
        int imageWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 45) * 2;
        int imageHeight = (int) (imageWidth * 120f / 552f);
        ViewGroup.LayoutParams img_lp = imageView.getLayoutParams();
        if (img_lp != null) {
            img_lp.width = imageWidth;
            img_lp.height = imageHeight;
            imageView.setLayoutParams(img_lp);
        }

        findViewById(com.mobiu.downloader.R.id.aa3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before launching, so the host sees it as true when the user
                // comes back.
                clicked = true;
                NavigationManager.launchMainApp(getContext());

                new ReportPropertyBuilder()
                        .setEventName("Click")
                        .setAction("whatsapp_page")
                        .setProperty("extra_info", "open whatsapp")
                        .setProperty("card_id", 3002)
                        .reportEvent();
            }
        });
    }

    /**
     * Returning the old value lets a caller test and clear the flag in one call.
     */
    public boolean setClicked(boolean clicked) {
        boolean originValue = this.clicked;
        this.clicked = clicked;
        return originValue;
    }
}
