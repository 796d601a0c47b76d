/*
 * Menu action that opens an incognito tab and logs it with the tab-management source label.
 */
package com.alvatix.premium.webview.tab

import core.SubActionListener
import app.download.TabManager
import core.WebTabTracker

object NewIncognitoTabAction : SubActionListener {
    override fun onAction() {
        TabManager.openIncognitoTab()
        WebTabTracker.trackNewIncognitoTab("from_tabs_manage")
    }
}
