/*
 * Shows a list of strings taken from the fragment arguments under "list" in a RecyclerView, with
 * an empty-state layout when there are no items. initView sets up the title bar, reads the
 * arguments and calls setupRecycler, which builds the adapter chain only once. Views are found
 * through an id-keyed cache. onDestroyView clears that cache and both adapter references, so a
 * recreated view gets fresh lookups and a new adapter chain.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.adapter.GraphicDetailsAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment

/**
 * 图文详情
 */
class GraphicDetailsFragment : MVVMFragment<BasePresenter>() {
    /**
     * Created on the first setupRecycler call and set back to null in onDestroyView; whether it is
     * null decides if setupRecycler builds the chain or only refreshes it.
     */
    private var graphicAdapter: GraphicDetailsAdapter? = null
    private var emptyStateAdapter: EmptyStateAdapter?=null
    /**
     * Maps view ids to looked-up views for the current view hierarchy; it is created lazily on
     * first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var graphicList:ArrayList<String> = ArrayList()


    /**
     * On later calls the list argument is not handed to any adapter, so the adapters keep the list
     * they were built with and only get a change notification.
     */
    private fun setupRecycler(list:ArrayList<String>){
        if (graphicAdapter == null) {
            graphicAdapter =  GraphicDetailsAdapter(activity, list, R.layout.item_graphic_details)
            (findViewCached(ViewIds.id.rv_graphic_details) as RecyclerView).layoutManager = LinearLayoutManager(context)
            (findViewCached(ViewIds.id.rv_graphic_details) as RecyclerView).addItemDecoration(GraphicDetailsSpacingDecoration())
            //空view
            emptyStateAdapter = EmptyStateAdapter(context, graphicAdapter)
            emptyStateAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            //RecyclerView设置空视图
            (findViewCached(ViewIds.id.rv_graphic_details) as RecyclerView).setAdapter(emptyStateAdapter)

        } else {
            emptyStateAdapter?.notifyDataSetChanged()
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the hierarchy being destroyed; without clearing, a recreated
        // view would be served those old views.
        clearViewCache()
        graphicAdapter = null
        emptyStateAdapter = null
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_graphic_details
    }

    /**
     * Returns a HalfPricePresenter, which createViewModel hands out typed as BasePresenter.
     */
    protected fun createPresenter(): HalfPricePresenter {
        return HalfPricePresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (findViewCached(ViewIds.id.title_bar) as AppTitleBar).setLeftLayoutClickListener { pop() }
        graphicList = arguments.getStringArrayList("list")
        setupRecycler(graphicList)
    }

    // 按 id 缓存查找到的视图
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached non-null view is reused. A missing or null entry triggers findViewById, and the
        // result is stored even when null, so a failed lookup is tried again on the next call.
        // While getView() is null, null is returned and nothing is cached.
        var view = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    companion object {

    }
}
