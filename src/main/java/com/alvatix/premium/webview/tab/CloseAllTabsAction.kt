/*
 * Menu action that calls TabManager.openSpeedDial and then records a close-all-tabs tracking
 * event.
 */
package com.alvatix.premium.webview.tab

import core.SubActionListener
import app.download.TabManager
import core.WebTabTracker

object CloseAllTabsAction : SubActionListener {
    override fun onAction() {
        TabManager.openSpeedDial()
        WebTabTracker.trackCloseAllTabs()
    }
}
