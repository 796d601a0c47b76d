/*
 * Shows the open tabs as a two-column grid with buttons to go back, add a tab, or open a menu of
 * more actions. The start helper launches it with a shared-element transition anchored on the
 * caller's web content view when that view exists. During setup the activity hands itself to
 * TabManager as the TabListView, so TabManager can reach the adapter and RecyclerView and can ask
 * the screen to go back or close once no tabs remain. onDestroy clears that registration. The
 * enter callback remaps the shared element to the current tab's thumbnail so the transition
 * targets that grid cell.
 */
package com.alvatix.premium.webview.tab

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.SharedElementCallback
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.mobiu.downloader.R
import com.phoenix.view.button.SubActionButton
import com.alvatix.premium.activity.BaseSwipeBackActivity
import com.wandoujia.base.utils.SystemUtil
import core.GridSpacingItemDecoration
import app.download.TabManager
import core.WebTabsAdapter
import app.download.TabListView
import com.wandoujia.rpc.R as RpcR

/**
 * Tab list screen. It is registered with TabManager as the tab list view from initViews until
 * onDestroy.
 */
class WebTabsActivity : BaseSwipeBackActivity(), TabListView {
    private lateinit var backView: ImageView
    private lateinit var addView: ImageView
    private lateinit var moreView: SubActionButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WebTabsAdapter

    companion object {
        fun start(activity: Activity?) {
            // Returns early for an activity that SystemUtil.isActivityValid rejects; the !! on the
            // next line assumes null is among the rejected values.
            if (!SystemUtil.isActivityValid(activity)) {
                return
            }
            val root = activity!!.findViewById<View>(R.id.web_content)
            val intent = Intent(activity, WebTabsActivity::class.java)
            // Without a web_content view there is no shared element to animate from, so the screen
            // opens with a plain start.
            if (root != null) {
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, root, activity.getString(RpcR.string.transition_web_tab))
                ActivityCompat.startActivity(activity, intent, options.toBundle())
            } else {
                activity.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_tabs)
        initViews()
    }

    fun initViews() {
        recyclerView = findViewById<RecyclerView>(R.id.recycler)!!
        backView = findViewById<ImageView>(R.id.back)!!
        addView = findViewById<ImageView>(RpcR.id.add)!!
        moreView = findViewById<SubActionButton>(R.id.more)!!
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(
                2,
                12,
                false, true, false))
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false


        adapter = WebTabsAdapter(this)
        recyclerView.adapter = adapter


        backView.setOnClickListener {
            ActivityCompat.finishAfterTransition(this)
        }
        addView.setOnClickListener(AddTabClickListener)
        moreView.setAlwaysShowAsAction(false)
        moreView.setData(buildMoreItems())
        // From here TabManager can call back into this activity until onDestroy passes null;
        // adapter and recyclerView are already assigned, so getAdapter or getRecyclerView will not
        // hit an uninitialized lateinit.
        TabManager.setTabListView(this)
        // Brings the current tab's cell into the laid-out range, because findViewByPosition in the
        // shared element callback returns null for positions that are not laid out.
        recyclerView.scrollToPosition(TabManager.getCurrentTabIndex())
        setupSharedElementCallback()
    }

    private fun setupSharedElementCallback() {
        // Shared element transitions need Lollipop or later, so older devices skip the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(names: MutableList<String>?,
                                                 sharedElements: MutableMap<String, View>?) {
                    val manager: RecyclerView.LayoutManager = recyclerView.layoutManager!!
                    val holder = manager.findViewByPosition(TabManager.getCurrentTabIndex())
                    // If the current tab's cell or its thumbnail is not available, the framework's
                    // default mapping is left unchanged.
                    if (holder != null) {
                        holder.findViewById<View>(R.id.thumbnail)?.let { thumbView ->
                            names?.clear()
                            names?.add(getString(RpcR.string.transition_web_tab))

                            sharedElements?.clear()
                            sharedElements?.put(getString(RpcR.string.transition_web_tab), thumbView)
                        }
                    }
                }
            })
        }


    }


    /**
     * Each item pairs a label with a singleton action, so the menu holds no reference to this
     * activity.
     */
    private fun buildMoreItems(): List<SubActionButton.ActionItem> {
        val result = ArrayList<SubActionButton.ActionItem>()
        result.add(SubActionButton.ActionItem(
                getString(RpcR.string.new_incognito_tab),
                NewIncognitoTabAction))
        result.add(SubActionButton.ActionItem(
                getString(RpcR.string.close_all_tabs),
                CloseAllTabsAction))
        return result
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the registration so TabManager no longer holds this destroyed activity as its
        // list view.
        TabManager.setTabListView(null)
    }

    /**
     * TabListView back requests follow the normal back handling.
     */
    override fun onBack() {
        onBackPressed()
    }

    override fun onNoTabs() {
        // With no tabs left the screen closes, reversing the shared element transition when one
        // was used.
        ActivityCompat.finishAfterTransition(this)
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getRecyclerView(): RecyclerView {
        return recyclerView
    }
}
