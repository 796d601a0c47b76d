/*
 * Click handler that opens a new tab and logs it with the tab-management source label.
 */
package com.alvatix.premium.webview.tab

import android.view.View
import app.download.TabManager
import core.WebTabTracker

object AddTabClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        TabManager.openNewTab()
        WebTabTracker.trackNewTab("from_tabs_manage")
    }
}
