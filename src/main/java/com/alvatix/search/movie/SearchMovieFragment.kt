/*
 * Shows movie search results as a vertical list for the query passed in the fragment arguments,
 * built on the base pager fragment's view model and adapter hooks. The keyword is read in
 * onBeforeAttach, and createViewModel and createViewHolderFactory both pass it on, so it must be
 * assigned before they run or the lateinit access throws. The view model factory builds a
 * SearchMovieViewModel from the keyword and the base class's subscriptions, and the adapter
 * delegate shares that model's items and extra state. Filter choices reload data, and a filter
 * reset is forwarded to the hosting activity. startTime is stamped when load-more observation
 * starts, and the elapsed time is reported with the keyword when the scroll listener is attached.
 */
package com.alvatix.search.movie

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvatix.premium.movie.ui.base.BaseListViewModel
import com.alvatix.premium.movie.ui.base.CommonViewPagerFragment
import com.wandoujia.rpc.R
import app.ViewHolderFactory as AdapterDelegate
import core.FilterOption
import core.FilterOptionListener
import core.OnFilterCallback
import core.SearchMovieAdapterDelegate
import core.SearchMovieTracker

class SearchMovieFragment : CommonViewPagerFragment(), FilterOptionListener {
    private lateinit var keyword: String
    private var startTime = 0L
    private lateinit var adapterDelegate: SearchMovieAdapterDelegate

    override fun onBeforeAttach() {
        // Missing arguments and a missing query both fall back to an empty keyword, so the
        // lateinit is always assigned here.
        keyword = arguments?.getString("phoenix.intent.extra.SEARCH_QUERY", "") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // The context!! throws if the fragment has no context when its view is created.
            setBackgroundColor(ContextCompat.getColor(this@SearchMovieFragment.context!!, R.color.background_search_layout))
        }
    }

    private lateinit var filterCallback: OnFilterCallback
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // filterCallback is only assigned when the host activity implements OnFilterCallback,
            // and onFilterReset relies on that assignment.
            if (it is OnFilterCallback) {
                filterCallback = it
            }
        }
    }

    override fun <T : BaseListViewModel> createViewModel(): T {
        // ViewModelProviders scopes the model to this fragment, so the factory only runs when no
        // SearchMovieViewModel is stored yet; a recreated fragment gets the stored model with its
        // original keyword.
        val viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return SearchMovieViewModel(keyword, subscriptions) as T
            }
        }).get(SearchMovieViewModel::class.java)
        return viewModel as T
    }

    override fun loadInitialData() {
        viewModel.refreshData()
    }

    /**
     * The cast assumes viewModel came from createViewModel above; the new delegate is also kept in
     * adapterDelegate.
     */
    override fun createViewHolderFactory(): AdapterDelegate =
            SearchMovieAdapterDelegate((viewModel as SearchMovieViewModel).items, this, keyword, viewModel.extraStateLiveData)
                    .apply { adapterDelegate = this }

    override fun onRecyclerViewReady(root: View, recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun onFilterOptionSelected(option: FilterOption) {
        // Any selection reloads the view model's data; the option value itself is not passed on
        // here.
        viewModel.loadData()
    }

    override fun onFilterReset() {
        filterCallback.resetFilter()
    }

    override fun observeLoadMoreState() {
        super.observeLoadMoreState()
        // Stamps the start of the interval that attachScrollListener reports.
        startTime = System.currentTimeMillis()
        onScreenViewed()
    }

    override fun attachScrollListener() {
        super.attachScrollListener()
        // Reports the milliseconds since the last stamp and then restarts the timer; for example,
        // stamps at 1000 and 4500 report 3500.
        val duration = System.currentTimeMillis() - startTime
        startTime = System.currentTimeMillis()
        SearchMovieTracker.instance.trackSearchDuration(duration, keyword)
    }

}
