/*
 * Base fragment for a paged list screen with pull-to-refresh, scroll-triggered loading of more
 * items and a back-to-top button. A subclass supplies the view model, the view holder factory, the
 * layout manager and the first load. The base class builds the refresh layout, the RecyclerView
 * and the bottom-left overlay, then drives them from two view model LiveData: a state LiveData for
 * full refreshes and an extra-state LiveData for load-more. Scrolling to the end posts initial()
 * to the load-more LiveData, and its observer responds by calling viewModel.loadData(). onAttach
 * must create the view model before onCreateView, because every LiveData getter reads through it.
 */
package com.alvatix.premium.movie.ui.base

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.download.DensityUtil
import javax.inject.Inject
import app.LayoutManagerUtils
import app.LifecycleTracker
import app.LoadingHelper
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import app.RefreshListener
import app.download.LoadState as Resource
import app.download.Router
import app.ScreenReportInterceptor
import app.download.Searchable
import app.download.MovieListAdapter as BaseListAdapter
import app.ViewHolderFactory
import app.ViewRx
import com.mobiu.downloader.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.alvatix.mixed_list.widget.RefreshHeaderView
import com.alvatix.premium.log.ReportPropertyBuilder
import app.download.LoadState.Status
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.trello.rxlifecycle.components.support.RxFragment
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * The fragment is its own pull-to-refresh listener, so onRefresh receives the gestures from
 * swipeRefreshLayout.
 */
abstract class BaseListFragment : RxFragment(), RefreshListener, Searchable {
    protected lateinit var backToTopButton: View
    protected lateinit var leftBottomLayout: ConstraintLayout
    /**
     * Assigned in onAttach by createViewModel. stateLiveData, loadMoreLiveData and the adapter
     * setup all read it, so none of them may run before attach.
     */
    protected lateinit var viewModel: BaseListViewModel
    @Inject
    lateinit var sensorsTracker: Router
    @Inject
    lateinit var screenViewReportInterceptor: ScreenReportInterceptor

    /**
     * Nullable because it is created only in onAttach. Each lifecycle callback checks it before
     * forwarding.
     */
    private var lifecycleTracker: LifecycleTracker? = null
    private lateinit var loadingHelper: LoadingHelper
    protected lateinit var swipeRefreshLayout: SmartRefreshLayout
    protected lateinit var recyclerView: RecyclerView
    private var appBarLayout: AppBarLayout? = null
    /**
     * Assigned only when an app bar is found. onDestroyView evaluates it only after appBarLayout
     * passes its null check.
     */
    private lateinit var appBarLayoutOnOffsetChangedListener: AppBarLayout.OnOffsetChangedListener
    private var layoutSubscription: Subscription? = null
    private var refreshStateObserver: Observer<Resource?>? = null
    private var loadMoreStateObserver: Observer<Resource?>? = null
    private var lastState: Resource? = null
    /**
     * Set through setUrl and read only when a page view is reported.
     */
    private var url: String? = null
    protected lateinit var adapter: BaseListAdapter

    /**
     * Cleared in onDestroy.
     */
    protected val subscriptions: CompositeSubscription = CompositeSubscription()

    interface Injector {
        fun inject(fragment: BaseListFragment)
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        onBeforeAttach()
        // Fills sensorsTracker and screenViewReportInterceptor, which onScreenViewed needs.
        app.download.Injector.getComponent(context).inject(this)
        lifecycleTracker = LifecycleTracker(javaClass.simpleName)
        initViewModel()
    }

    private fun initViewModel() {
        viewModel = createViewModel()
    }

    override fun onDetach() {
        super.onDetach()
        unsubscribeLayoutSubscription()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        lifecycleTracker?.onCreateView()
        val root = inflater.inflate(getLayoutId(), container, false)
        // The refresh layout is built first because the LoadingHelper retry and the refresh
        // observer both use swipeRefreshLayout. The adapter comes before the observers because
        // isAdapterEmpty reads it.
        initSwipeRefresh(root, inflater)
        initLeftBottomLayout(root)
        initRecyclerView(root)
        observeRefreshState(root)
        observeLoadMoreState()
        // Starts the state at initial(). The refresh observer below does not finish the refresh
        // for this value.
        stateLiveData.postValue(Resource.initial())
        bindRefreshLayout(swipeRefreshLayout)
        return root
    }

    private fun observeRefreshState(root: View) {
        // The retry lambda rebinds the refresh layout and posts initial() again. The second lambda
        // lets the helper ask whether the list is empty.
        loadingHelper = LoadingHelper(stateLiveData, viewLifecycleOwner, root, {
            bindRefreshLayout(swipeRefreshLayout)
            stateLiveData.postValue(Resource.initial())
        }, { isAdapterEmpty }, getNoNetworkLayoutId())
        refreshStateObserver = object : Observer<Resource?> {
            override fun onChanged(resource: Resource?) {
                // Any state other than initial(), whether success or failure, ends the
                // pull-to-refresh animation.
                if (resource != Resource.initial()) {
                    swipeRefreshLayout.finishRefresh()
                }
            }
        }
        stateLiveData.observe(this, refreshStateObserver!!)
    }

    open val isAdapterEmpty: Boolean
        get() = adapter.itemCount <= 0

    private fun observeLoadMoreState() {
        loadMoreStateObserver = object : Observer<Resource?> {
            override fun onChanged(resource: Resource?) {
                // The next page loads only when the helper allows it, the value differs from
                // lastState, and the value is initial(), which is what tryLoadMore posts.
                if (loadingHelper.canLoadMore() &&
                        lastState != resource) {
                    if (resource == Resource.initial()) {
                        viewModel.loadData()
                    }
                }
            }
        }
        loadMoreLiveData.observe(this, loadMoreStateObserver!!)
    }

    private fun initRecyclerView(root: View) {
        // The layout must contain a RecyclerView with android.R.id.list, or the !! throws.
        recyclerView = root.findViewById<RecyclerView>(android.R.id.list)!!
        adapter = createAdapter()
        viewModel.setAdapter(adapter)
        // Runs before setAdapter, so the subclass can install its layout manager and decorations
        // first.
        onRecyclerViewReady(root, recyclerView)
        recyclerView.setAdapter(adapter)
        attachScrollListener()
    }

    private fun attachScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll event checks for load-more and then updates the back-to-top button.
                tryLoadMore()
                applyBackToTopVisibility()
            }
        })
    }

    /**
     * Returns true only when both states are SUCCESS and the list is at the bottom. The posted
     * initial() is not SUCCESS, so once it is set, later calls return false until the view model
     * posts a new SUCCESS.
     */
    protected fun tryLoadMore(): Boolean {
        val state: Resource = stateLiveData.getValue() ?: return false
        if (state.status !== Status.SUCCESS) {
            return false
        }
        val loadMoreState: Resource = loadMoreLiveData.getValue() ?: return false
        if (loadMoreState.status !== Status.SUCCESS) {
            return false
        }
        if (isRecyclerViewAtBottom) {
            loadMoreLiveData.postValue(Resource.initial())
            return true
        }
        return false
    }

    protected val isRecyclerViewAtBottom: Boolean
        protected get() {
            val layoutManager = recyclerView.getLayoutManager()
                    ?: return false
            val totalItemCount = layoutManager.getItemCount()
            // An empty list counts as being at the bottom, so loading can start.
            if (totalItemCount <= 0) {
                return true
            }
            if (layoutManager is LinearLayoutManager) {
                if (layoutManager is GridLayoutManager) {
                    // For a grid, 30 items with first visible 24 and 6 children gives 30 <= 30,
                    // which counts as the bottom.
                    return totalItemCount <= LayoutManagerUtils.findFirstVisiblePosition(layoutManager) + layoutManager.getChildCount()
                }
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // If no position is visible yet, the list is treated as being at the bottom.
                if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
                    return true
                }
                // It is only the bottom when the adapter's last item is visible.
                if (lastVisible != recyclerView.getAdapter()!!.itemCount - 1) {
                    return false
                }
                // The last item may end up to 100dp below the list's bottom edge
                val view = layoutManager.findViewByPosition(lastVisible)
                // If dpToPx yields 200px and the list is 1000px high, a last item whose bottom is
                // at 1150 still counts as the bottom.
                return view!!.bottom <= recyclerView.getHeight() + DensityUtil.dpToPx(context!!, 100f)
            }
            // Any other layout manager uses the same count test as the grid.
            return totalItemCount <= LayoutManagerUtils.findFirstVisiblePosition(layoutManager) + layoutManager.getChildCount()
        }

    private fun applyBackToTopVisibility() {
        val firstVisible: Int = LayoutManagerUtils.findFirstVisiblePosition(recyclerView.getLayoutManager())
        // The button is hidden only while the first item is the first one visible.
        backToTopButton.setVisibility(if (firstVisible == 0) View.GONE else View.VISIBLE)
    }

    /**
     * The type T is inferred at the call site and then stored as a BaseListViewModel.
     */
    protected abstract fun <T : BaseListViewModel> createViewModel(): T

    protected open fun getLayoutId(): Int {
        return R.layout.it
    }

    abstract fun onRecyclerViewReady(root: View, recyclerView: RecyclerView)

    /**
     * A pull gesture delegates to the subclass's first load.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadInitialData()
    }

    protected open fun onBeforeAttach() {}
    protected open fun onLeftBottomLayoutCreated(layout: ConstraintLayout) {}
    protected open fun createAdapter(): BaseListAdapter {
        // The adapter receives the load-more LiveData, the same one that tryLoadMore posts to.
        return BaseListAdapter(this, viewModel.getExtraStateLiveData(), createViewHolderFactory())
    }

    abstract fun loadInitialData()
    abstract fun createViewHolderFactory(): ViewHolderFactory

    private fun initSwipeRefresh(root: View, inflater: LayoutInflater) {
        swipeRefreshLayout = root.findViewById<SmartRefreshLayout>(R.id.a01)!!
        // The layout's own footer loading is turned off, because load-more is driven by scrolling
        // instead.
        swipeRefreshLayout.setEnableLoadMore(false)
        val refreshHeader: RefreshHeaderView = inflater.inflate(R.layout.qa, swipeRefreshLayout, false) as RefreshHeaderView
        swipeRefreshLayout.setRefreshHeader(refreshHeader)
        swipeRefreshLayout.setHeaderHeight(60f)
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.setEnableRefresh(isPullToRefreshEnabled)
    }

    protected val isPullToRefreshEnabled: Boolean
        get() = true

    private fun initLeftBottomLayout(root: View) {
        // If either view is missing, setup stops here. No click handler, app bar listener or
        // layout subscription is created.
        leftBottomLayout = root.findViewById<ConstraintLayout>(R.id.a03) ?: return
        backToTopButton = root.findViewById<View>(R.id.a04) ?: return
        if (leftBottomLayout == null || backToTopButton == null) {
            return
        }
        backToTopButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The button hides at once. The next scroll event recomputes its visibility.
                recyclerView.scrollToPosition(0)
                backToTopButton.setVisibility(View.GONE)
            }
        })
        val activity = getActivity()
        // The app bar is looked up in the activity's hierarchy, not in this fragment's root view.
        appBarLayout = if (activity == null) null else activity.findViewById<AppBarLayout>(R.id.e)
        if (appBarLayout == null) {
            return
        }
        appBarLayoutOnOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val toolbar: Toolbar? = appBarLayout!!.findViewById(R.id.cd)
                var toolbarHeight = 0
                if (toolbar != null &&
                        toolbar.getLayoutParams() is AppBarLayout.LayoutParams) {
                    val appBarLayoutParams: AppBarLayout.LayoutParams = toolbar.getLayoutParams() as AppBarLayout.LayoutParams
                    // When the toolbar has scroll flags, the whole app bar height is subtracted.
                    // With verticalOffset -50 and height 200, the translation is 50 - 200 = -150.
                    // With no flags it is 50.
                    if (appBarLayoutParams.scrollFlags != 0) {
                        toolbarHeight = appBarLayout.getHeight()
                    }
                }
                leftBottomLayout.setTranslationY((-verticalOffset - toolbarHeight).toFloat())
            }
        }
        if (appBarLayout != null) {
            appBarLayout!!.addOnOffsetChangedListener(appBarLayoutOnOffsetChangedListener)
        }
        subscribeLeftBottomLayout()
        onLeftBottomLayoutCreated(leftBottomLayout)
    }

    private fun subscribeLeftBottomLayout() {
        // Drops any earlier subscription so that a recreated view does not keep two subscriptions
        // alive.
        unsubscribeLayoutSubscription()
        layoutSubscription = ViewRx.observe(leftBottomLayout)
    }

    private fun unsubscribeLayoutSubscription() {
        if (layoutSubscription != null) {
            layoutSubscription!!.unsubscribe()
        }
        layoutSubscription = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (lifecycleTracker != null) {
            lifecycleTracker!!.onCreate()
        }
    }

    override fun onResume() {
        super.onResume()
        if (lifecycleTracker != null) {
            lifecycleTracker!!.onResume()
        }
    }

    fun onScreenViewed() {
        // A page view is reported only when the interceptor allows it.
        if (screenViewReportInterceptor.shouldReport()) {
            reportPageView()
        }
    }

    private fun reportPageView() {
        // A null or empty url reports this fixed name. Otherwise the url's path is used, so a url
        // with path /a/b and query x=1 reports /a/b.
        var screenName: String? = "invalid-url"
        if (!TextUtils.isEmpty(url)) {
            screenName = Uri.parse(url).getPath()
        }
        sensorsTracker.report(screenName, ReportPropertyBuilder().setProperty("full_url", url))
    }

    override fun onStart() {
        super.onStart()
        if (lifecycleTracker != null) {
            lifecycleTracker!!.onStart()
        }
    }

    override fun onPause() {
        super.onPause()
        if (lifecycleTracker != null) {
            lifecycleTracker!!.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        if (lifecycleTracker != null) {
            lifecycleTracker!!.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (lifecycleTracker != null) {
            lifecycleTracker!!.onDestroy()
        }
        // clear() unsubscribes every member but leaves the set usable.
        subscriptions.clear()
    }

    val isRefreshingOrLoading: Boolean
        get() = swipeRefreshLayout.isRefreshing() || swipeRefreshLayout.isLoading()

    protected val stateLiveData: MutableLiveData<Resource?>
        /**
         * Reads the view model's LiveData on each access instead of caching it.
         */
        protected get() = viewModel.getStateLiveData()

    protected val loadMoreLiveData: MutableLiveData<Resource?>
        protected get() = viewModel.getExtraStateLiveData()

    fun getNoNetworkLayoutId(): Int {
        return com.wandoujia.rpc.R.layout.no_network_tips_view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers were registered with the fragment as owner, and the fragment outlives its
        // view. Removing them here stops them from touching views from a destroyed layout.
        refreshStateObserver?.let { stateLiveData.removeObserver(it) }
        loadMoreStateObserver?.let { loadMoreLiveData.removeObserver(it) }
        appBarLayout?.removeOnOffsetChangedListener(appBarLayoutOnOffsetChangedListener)
        appBarLayout = null
    }

    companion object
}
