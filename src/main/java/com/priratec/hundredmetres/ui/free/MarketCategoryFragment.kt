/*
 * Shows a four-column grid of market categories for the category id passed in the arguments and
 * opens a goods list when one is tapped. initView reads cid from the arguments and onLazyInitView
 * asks MarketCategoryPresenter2 to load that id, so the id must be set before the lazy load runs
 * or 0 is requested. onViewModelCreated wires three observers: the category list refills a shared
 * ArrayList and builds or refreshes the adapter, objectValue refreshes the empty-state wrapper,
 * and stringValue ends loading and refresh and shows the message as a toast.
 */
package com.priratec.hundredmetres.ui.free

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.MarketCategoryAdapter2
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import kotlinx.android.synthetic.main.fragment_market_catetory.*

class MarketCategoryFragment : MVVMFragment<BasePresenter>() {
    // Read from the cid argument; Bundle.getInt gives 0 when the key is absent.
    private var categoryId = 0
    private var adapter: MarketCategoryAdapter2? = null
    private var emptyViewAdapter: EmptyStateAdapter? = null
    // Kept as one instance and refilled in place, so the same list object is handed to the adapter
    // on every delivery.
    private var categories = ArrayList<MarketCategoryEntity>()

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        (viewModel as MarketCategoryPresenter2?)?.loadMarketCategories(categoryId)
    }

    override fun getLayoutId() = R.layout.fragment_market_catetory

    protected fun createPresenter(): MarketCategoryPresenter2 {
        return MarketCategoryPresenter2(mContext)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        categoryId = arguments.getInt("cid")
    }

    // The base class creates the view model through here; the fragment casts viewModel back to
    // MarketCategoryPresenter2 wherever it needs its methods, so the two must stay in step.
    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MarketCategoryPresenter2?)?.getMarketCategoryData(), {
            categories.clear()
            categories.addAll(it as List<MarketCategoryEntity>)
            setupAdapter(categories)
        })
        observeData((viewModel as MarketCategoryPresenter2?)?.objectValue, {
            mActivity.dismissLoading()
            emptyViewAdapter?.notifyDataSetChanged()
        })
        observeData((viewModel as MarketCategoryPresenter2?)?.stringValue, {
            mActivity.dismissLoading()
            pr_layout.finishRefresh()
            ToastUtils.show(mContext, it)
        })
    }

    private fun setupAdapter(list: ArrayList<MarketCategoryEntity>) {
        // The first delivery builds the adapter, grid layout, decoration and empty-view wrapper
        // once; later deliveries only notify the wrapper, so no second item decoration is added.
        if (adapter == null) {
            adapter = MarketCategoryAdapter2(activity, list, R.layout.item_home_other_free)
            rv_goods_menu_market.layoutManager = GridLayoutManager(mContext, 4)
            rv_goods_menu_market.addItemDecoration(GridItemDecoration())
            // The wrapper, not the inner adapter, is set on the RecyclerView, which is why
            // refreshes go through emptyViewAdapter.
            emptyViewAdapter = EmptyStateAdapter(mContext, adapter)
            emptyViewAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            rv_goods_menu_market.adapter = emptyViewAdapter
            adapter?.setMenuClickListener(CategoryClickListener())
        } else {
            emptyViewAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class CategoryClickListener : MarketCategoryAdapter2.OnMenuClickListener {
        /**
         * Opens GoodsByCategoryFragment with the tapped id and name under cid and name, posted as
         * a StartBrotherEvent on RxBus instead of being started from this fragment.
         */
        override fun onMenuClick(id: Int, name: String?) {
            val data =Bundle()
            data.putInt("cid", id)
            data.putString("name", name)
            RxBus.getInstance().post(StartBrotherEvent(GoodsByCategoryFragment.newInstance(data)))
        }
    }

    class GridItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State?
        ) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    companion object {
        /**
         * Callers should put an Int under cid in args, since initView reads it from there.
         */
        fun newInstance(args: Bundle) = MarketCategoryFragment().apply {
            arguments = args
        }
    }
}
