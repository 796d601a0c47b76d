/*
 * Provides a toolbar action view. Tapping it opens the my-things page on its download entry and
 * logs a click event. addToMenu inflates it, attaches it as the action view of a new menu item
 * that is always shown, and returns it. The caller keeps that reference to animate the view later.
 */
package com.alvatix.premium.whatsapp;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.mything.MyThingItem;

import app.download.ShareLayoutInflater;

public class WhatsAppMenu extends FrameLayout {

    public WhatsAppMenu(Context context) {
        super(context);
    }

    public WhatsAppMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhatsAppMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is attached only when the view is inflated from XML, so an instance created
        // directly with new has no click handling.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.navigateToMyThing(getContext(), MyThingItem.DOWNLOAD);
                new ReportPropertyBuilder()
                        .setEventName("Click")
                        .setAction("whatsapp_page")
                        .setProperty("extra_info", "enter mythings page")
                        .setProperty("card_id", 3002)
                        .reportEvent();
            }
        });
    }

    public static WhatsAppMenu inflate(ViewGroup root) {
        // The cast requires the root of layout ln to be this class; otherwise a ClassCastException
        // is thrown.
        return (WhatsAppMenu) ShareLayoutInflater.inflate(root, R.layout.ln);
    }

    public static WhatsAppMenu addToMenu(Context context, Menu menu) {
        // A new LinearLayout only serves as the inflation parent. The returned view then belongs
        // to the menu item through setActionView.
        WhatsAppMenu menuView = inflate(new LinearLayout(context));
        // The title is a single space and an icon is set, but because the item has an action view,
        // the custom view is what appears in the toolbar.
        MenuItem item = menu.add(0, R.id.aq, 0, " ")
                .setIcon(com.wandoujia.rpc.R.drawable.ic_menu_download);
        MenuItemCompat.setActionView(item, menuView);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return menuView;
    }

}
