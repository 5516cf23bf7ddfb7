/*
 * Keeps the paging state for a fragment whose list is shown in a RecyclerView: the loaded items,
 * the page to request next and whether a load-more is running. A subclass wraps its adapter with
 * createLoadMoreAdapter, which adds the footer layouts and a listener that calls loadNextPage when
 * more is needed. loadNextPage sets loadingMore, so the next result passed to handleMultiPageData
 * is appended to items instead of replacing them. The flag stays set until resetPaging or
 * setLoadingMore clears it, so a refresh must reset paging first.
 */
package com.priratec.hundredmetres.base

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.renvafen.adapter.recyclerview.wrapper.RecyclerAdapter
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.MultiPageEntity

/**
 * BaseListFragment
 *
 * @param T MVVM模式的BasePresenter子类
 * @param E list的基本数据项
 * @param A 获取列表数据的参数集合
 */
abstract class BaseListFragment<T : BasePresenter, E, A> : MVVMFragment<T>() {
    protected var loadMoreAdapter: RecyclerAdapter? = null
    protected var params: A? = null
    /**
     * 是否正在加载更多
     */
    private var loadingMore: Boolean = false
    /**
     * One shared instance, cleared and refilled in place; onListLoaded always receives this same
     * list.
     */
    protected val items = ArrayList<E>()

    /**
     * 获取当前需要加载的数据页
     */
    protected var currentPage = 1

    protected fun setupLinearLayout(recyclerView: RecyclerView, orientation: Int) {
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = orientation
        recyclerView.layoutManager = layoutManager
    }

    protected fun <VH : RecyclerView.ViewHolder> createLoadMoreAdapter(adapter: RecyclerView.Adapter<VH>?): RecyclerAdapter {
        val delegateAdapter = RecyclerAdapter(mContext, adapter)
        setupFooters(delegateAdapter)
        return delegateAdapter
    }

    protected fun handleMultiPageData(entity: MultiPageEntity<E>?, partialUpdate: Boolean = false) {
        val list = entity?.list
        if (list != null && list.isNotEmpty()) {
            // The next page comes from the server's loadMorePage, not from adding one locally.
            currentPage = entity.loadMorePage
            if (loadingMore) {
                items.addAll(list)
            } else {
                items.clear()
                items.addAll(list)
                // A fresh first page puts the footer back into its loading state, so scrolling can
                // trigger the next page.
                showLoadingFooter(loadMoreAdapter)
            }
            // Example: 20 items shown and 10 more appended gives size 30, so start is 20 and count
            // is 10; other cases hand the whole list to onListLoaded.
            if (loadingMore && partialUpdate) {
                val count = list.size
                val start = items.size - count
                loadMoreAdapter?.notifyItemRangeInserted(start, count)
            } else {
                onListLoaded(items)
            }
        } else {
            // An empty page while loading more leaves items alone and only changes the footer; an
            // empty first page clears the list.
            if (loadingMore) {
                showEmptyFooter(loadMoreAdapter)
            } else {
                //数据为空不显示底部加载更多
                items.clear()
                onListLoaded(items)
            }
        }
    }

    protected open fun onListLoaded(items: ArrayList<E>) {

    }

    /**
     * Lets callers set or clear the append mode directly, such as after a failed load-more.
     */
    fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    protected fun hasNetworkResult(value: ObservableValue<*>?): Boolean {
        // True once the value's version has been bumped at least once, which ResultCache does for
        // each network result, not for a cached one. Null counts as zero.
        return (value?.version ?: 0) >= 1
    }

    protected fun setupFooters(delegateAdapter: RecyclerAdapter?) {
        delegateAdapter?.setLoadMoreLayout(R.layout.view_load_more_footer)
        delegateAdapter?.setEmptyMoreLayout(R.layout.view_empty_more_footer)
        delegateAdapter?.setLoadFailedLayout(R.layout.view_load_failed_footer)
        delegateAdapter?.setOnLoadMoreListener(object : RecyclerAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadNextPage()
            }
        })

    }

    protected open fun showLoadingFooter(adapter: RecyclerAdapter?) {
        adapter?.setLoadMoreState(0)
    }

    protected open fun showEmptyFooter(adapter: RecyclerAdapter?) {
        adapter?.setLoadMoreState(1)
    }

    protected open fun showFailedFooter(adapter: RecyclerAdapter?) {
        adapter?.setLoadMoreState(2)
    }

    protected open fun resetPaging() {
        loadingMore = false
        currentPage = 1
    }

    /**
     * Subclasses override this to send the request for currentPage; it only marks that appending
     * is under way.
     */
    protected open fun loadNextPage() {
        loadingMore = true
        LogUtil.d("正在加载第: ${currentPage}页数据.........")
    }
}
