/*
 * Keeps the browser's web tabs in one process-wide list capped at MAX_COUNT and tracks which tab
 * is current. Callers open URLs through openFromIntent or the open* helpers, which either load
 * into the current tab or create a WebTab, load it and make it current through activateTab.
 * activateTab and closeTab keep the TabContainer (its activity, fragments and incognito mode) and
 * the optional TabListView adapter in step with the list. Loading, attaching and fragment removal
 * all go through the container set by setTabContainer.
 */
package app.download

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.widget.Toast
import com.alvatix.premium.app.PhoenixApplication
import com.alvatix.premium.fragment.VideoWebViewFragment
import com.alvatix.util.ProductionEnv
import com.wandoujia.base.utils.SystemUtil
import com.wandoujia.rpc.R

object TabManager : TabController {
    /**
     * canAddTab compares size < 20, so with 20 tabs createTab refuses with a toast and
     * openFromIntent reuses an existing tab.
     */
    const val MAX_COUNT = 20

    private var initialized = false
    private var tabContainer: TabContainer? = null

    /**
     * The tab whose content is shown; null after the current tab is closed or the list is cleared,
     * until another tab is activated.
     */
    @SuppressLint("StaticFieldLeak")
    private var currentTab: WebTab? = null
    private val tabs = mutableListOf<WebTab>()
    private var tabListView: TabListView? = null

    override fun getCurrentTab(): WebTab? {
        return currentTab
    }

    /**
     * Returns the backing list itself, so callers see later additions and removals.
     */
    fun getAllTab(): List<WebTab> {
        return tabs
    }

    fun setTabContainer(tabContainer: TabContainer) {
        this.tabContainer = tabContainer
    }

    fun setTabListView(tabListView: TabListView?) {
        this.tabListView = tabListView
    }

    /**
     * Drops the views and destroys every tab's content; the list and currentTab are left as they
     * are.
     */
    fun release() {
        tabContainer = null
        tabListView = null
        for (tab in tabs) {
            tab.destroy()
        }
        initialized = false
    }

    /**
     * At the limit, falls back to the last tab when none is current and loads into it. Otherwise:
     * no current tab, or a NEW_TAB action, opens a new tab; no intent with an empty URL opens a
     * blank tab; ACTION_VIEW opens a new tab unless "new_tab" is false; unknown actions reload the
     * current tab's own URL with the intent's extras.
     */
    override fun openFromIntent(url: String?, intent: Intent?) {
        if (!canAddTab()) {
            if (currentTab == null) {
                currentTab = tabs.lastOrNull()
            }
            openInCurrentTab(url, intent?.extras)
        } else {
            when {
                currentTab == null -> {
                    addTabAndOpen(url, intent)
                }
                intent == null && TextUtils.isEmpty(url) -> {
                    openNewTab()
                }
                intent == null -> {
                    openInCurrentTab(url, null)
                }
                "alvatix.intent.action.OPEN_WEBVIEW" == intent.action -> {
                    openInCurrentTab(url, intent.extras)
                }
                INTENT_ACTION_NEW_TAB == intent.action -> {
                    addTabAndOpen(url, intent)
                }
                Intent.ACTION_VIEW == intent.action -> {
                    if (intent.getBooleanExtra("new_tab", true)) {
                        addTabAndOpen(url, intent)
                    } else {
                        openInCurrentTab(url, intent.extras)
                    }
                }
                else -> {
                    openInCurrentTab(currentTab?.url, intent.extras)
                }
            }
        }
        // Runs after every branch, so the container's incognito mode always matches whichever tab
        // ended up current.
        initialized = true
        if (currentTab != null) {
            tabContainer?.setIncognitoMode(currentTab!!.isIncognito)
        }
    }

    @Synchronized
    private fun canAddTab(): Boolean {
        return tabs.size < MAX_COUNT
    }

    /**
     * A no-op when no tab is current.
     */
    private fun openInCurrentTab(url: String?, bundle: Bundle?) {
        currentTab?.load(url, tabContainer, bundle)
    }

    fun openNewTab(): WebTab? {
        return addTabAndOpen(null, Intent(INTENT_ACTION_NEW_TAB))
    }


    fun openIncognitoTab() {
        val intent = Intent(INTENT_ACTION_NEW_TAB)
        intent.putExtra("incognito_mode", true)
        addTabAndOpen(null, intent)
    }

    /**
     * attachContainer binds the previous current tab before the new one loads and takes over;
     * returns null when the limit blocks creation.
     */
    override fun addTabAndOpen(url: String?, intent: Intent?): WebTab? {
        val tab = createTab(url, intent)
        if (tab != null) {
            attachContainer()
            tab.load(url, tabContainer, intent?.extras)
            activateTab(tab)
        }
        return tab
    }

    @Synchronized
    fun createTab(url: String?, intent: Intent?): WebTab? {
        if (!canAddTab()) {
            //提示用户，标签太多
            if (SystemUtil.isActivityValid(tabContainer?.activity)) {
                val text = PhoenixApplication.getAppContext().getString(R.string.tip_create_more_tabs,
                        MAX_COUNT)
                Toast.makeText(tabContainer!!.activity!!, text, Toast.LENGTH_SHORT).show()
            }
            return null
        }

        val data = intent ?: Intent()
        data.putExtra("url", url)
        val tab = WebTab(data)
        tabs.add(tab)
        return tab
    }

    /**
     * Closing a background tab only removes its fragment and keeps the current tab. Closing the
     * current tab activates the one before it, or the new first tab when index 0 was removed: with
     * [A, B, C], closing C selects B, closing A selects B. With no tabs left, backToApp finishes
     * the activity, otherwise a blank tab opens.
     */
    override fun closeTab(tab: Tab, backToApp: Boolean): Tab? {
        val removeIndex = removeTabAt(tab)

        if (tab != currentTab) {
            if (tab is WebTab && isFragmentAttached(tab.fragment)) {
                tabContainer?.activity?.supportFragmentManager
                        ?.beginTransaction()
                        ?.remove(tab.fragment!!)
                        ?.commitAllowingStateLoss()
            }
            return currentTab
        }
        if (currentTab != null && tabContainer != null) {
            if (isFragmentAttached(currentTab!!.fragment)) {
                tabContainer!!.activity!!
                        .supportFragmentManager
                        .beginTransaction()
                        .remove(currentTab!!.fragment!!)
                        .commitAllowingStateLoss()
            }
        }
        currentTab = null
        var nextTab: WebTab? = null
        if (tabs.size > 0) {
            nextTab = if (removeIndex <= 0) {
                tabs[0]
            } else {
                tabs[removeIndex - 1]
            }
        }
        if (nextTab != null) {
            nextTab.attach(tabContainer!!)
            activateTab(nextTab)
        } else {
            tabListView?.onNoTabs()
            if (backToApp) {
                tabContainer?.activity?.finish()
            } else {
                openNewTab()
            }
        }
        tabListView?.getAdapter()?.notifyDataSetChanged()
        return currentTab
    }

    @Synchronized
    private fun removeTabAt(tab: Tab): Int {
        val removeIndex = tabs.indexOfFirst { it == tab }
        if (removeIndex in 0 until tabs.size) {
            tabs.removeAt(removeIndex)
        } else {
            ProductionEnv.throwExceptForDebugging(IllegalArgumentException("tab not in tabs, current thread is mainLooper = " + (Looper.myLooper() == Looper.getMainLooper())))
        }
        return removeIndex
    }

    /**
     * Non-web tabs are returned untouched. Reselecting the current tab skips attaching and only
     * re-runs activation.
     */
    override fun selectTab(tab: Tab): Tab {
        if (tab !is WebTab) {
            return tab
        }
        val fromSwitch = tab != currentTab
        if (fromSwitch && tabContainer != null) {
            attachContainer()
            tab.attach(tabContainer!!)
        }
        activateTab(tab)
        return tab
    }

    /**
     * Besides updating the list view, tells the activity the new URL when it implements
     * UrlListener, then syncs incognito mode.
     */
    private fun activateTab(tab: WebTab) {
        currentTab = tab
        tab.onSelected()
        tabListView?.getAdapter()?.notifyDataSetChanged()
        tabListView?.getRecyclerView()?.scrollToPosition(tabs.indexOf(tab))
        if (tabContainer?.activity is VideoWebViewFragment.UrlListener) {
            (tabContainer!!.activity as VideoWebViewFragment.UrlListener).onUrlChanged(currentTab?.url)
        }
        notifyTabChanged(tab)
    }

    private fun attachContainer() {
        if (currentTab != null && tabContainer != null) {
            currentTab!!.bindContainer(tabContainer!!)
        }
    }

    /**
     * Ignored when the tab is not in the list, so the adapter gets a position only if this runs
     * before the tab is removed.
     */
    override fun notifyTabRemoved(tab: Tab) {
        val index = tabs.indexOfFirst { it == tab }
        if (isIndexOutOfBounds(index)) {
            return
        }
        tabListView?.getAdapter()?.notifyItemRemoved(index)
    }

    override fun getTabCount(): Int {
        return tabs.size
    }

    /**
     * Also -1 if the current tab is no longer in the list.
     */
    fun getCurrentTabIndex(): Int {
        if (currentTab == null) {
            return -1
        }
        return tabs.indexOf(currentTab!!)
    }

    override fun getTab(index: Int): Tab? {
        if (isIndexOutOfBounds(index)) {
            return null
        }
        return tabs[index]
    }

    private fun isIndexOutOfBounds(index: Int): Boolean {
        return index < 0 || index >= tabs.size
    }

    override fun openSpeedDial() {
        // The list is emptied and its tabs destroyed. With currentTab null, openFromIntent
        // always creates a new tab for the speed dial.
        clearTabs()
        openFromIntent("speeddial://tabs", Intent(INTENT_ACTION_NEW_TAB))
    }

    @Synchronized
    private fun clearTabs() {
        for (tab in tabs) {
            tab.destroy()
        }
        tabs.clear()
        currentTab = null
    }

    fun notifyTabChanged(tab: Tab) {
        if (tabContainer != null) {
            tabContainer!!.setIncognitoMode(tab.isIncognito)
        }
        tabListView?.getAdapter()?.notifyDataSetChanged()
    }

    private fun isFragmentAttached(fragment: Fragment?): Boolean {
        // Null counts as not attached, so callers can skip the fragment transaction.
        return fragment != null && !fragment.isDetached
    }

    /**
     * Changes only the tab's flag; the container follows on the next notifyTabChanged or
     * openFromIntent.
     */
    override fun setIncognitoMode(incognitoMode: Boolean) {
        currentTab?.isIncognito = incognitoMode
    }

    /**
     * The new tab inherits the current tab's incognito mode, or normal mode when no tab is
     * current.
     */
    fun openUrlKeepingMode(url: String?) {
        val intent = Intent(INTENT_ACTION_NEW_TAB)
        intent.putExtra("incognito_mode",
                currentTab != null && currentTab!!.isIncognito)
        addTabAndOpen(url, intent)
    }

    fun openUrl(url: String?, incognito: Boolean) {
        val intent = Intent(INTENT_ACTION_NEW_TAB)
        intent.putExtra("incognito_mode", incognito)
        addTabAndOpen(url, intent)
    }

    /**
     * Opens the URL in the background: adding the tab activates it, then the previously current
     * tab is selected again.
     */
    fun openUrlAndSelect(url: String?) {
        val intent = Intent(INTENT_ACTION_NEW_TAB)
        intent.putExtra("incognito_mode",
                currentTab != null && currentTab!!.isIncognito)
        val curTab = currentTab as Tab
        val tab = addTabAndOpen(url, intent)
        if (tab != null) {
            selectTab(curTab)
        }
    }

    /**
     * Action that openFromIntent routes to a new tab; every open* helper uses it.
     */
    const val INTENT_ACTION_NEW_TAB = "alvatix.intent.action.NEW_WEB_TAB"
}
