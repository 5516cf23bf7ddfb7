/*
 * Shows one category's paged goods list with pull-to-refresh and load-more, and opens goods
 * details or search in a sibling fragment through RxBus. initView reads the category from the
 * arguments and registers the refresh listener. onLazyInitView then triggers a refresh, which
 * reaches resetPaging and asks PartyGoodsViewModel for a page. The observers in onViewModelCreated
 * send results to handleMultiPageData and errors to the footer and a toast. onListLoaded builds
 * the adapter chain once and afterwards only notifies it.
 */
package com.priratec.hundredmetres.ui.party

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import kotlinx.android.synthetic.main.fragment_daily_hot_list.*

class DailyHotListFragment : BaseListFragment<PartyGoodsViewModel, GoodsByCategoryEntity, GoodsCouponAdapter>() {

    companion object {
        /**
         * The bundle should hold "cid" and "type", which initView reads; a missing key reads as 0
         * through Bundle.getInt.
         */
        fun newInstance(bundle: Bundle): DailyHotListFragment {
            val fragment = DailyHotListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    private var categoryId = 0
    private var listType = 1
    // autoRefresh reaches resetPaging only through the listener that initView registers, so
    // initView must have run first.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Start the first load once the page is shown
        pr_various_layout.autoRefresh()
    }
    override fun getLayoutId() = R.layout.fragment_daily_hot_list

    // params holds the goods adapter. The first call builds the chain goods adapter → empty-state
    // wrapper → load-more wrapper, and the RecyclerView gets the outermost one. Later calls only
    // notify, so the adapter keeps the list it was first given, and only changes made to that same
    // list show up.
    override fun onListLoaded(items: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            params = GoodsCouponAdapter(activity, items, R.layout.item_various_module_list)
            rv_various_module_list.layoutManager = LinearLayoutManager(mContext)
            rv_various_module_list.addItemDecoration(ItemSpacingDecoration())
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            })
            rv_various_module_list.adapter = loadMoreAdapter
            (params as GoodsCouponAdapter?)?.setOnItemClickListener(ItemClickListener(items))
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }
    // Takes the list captured when the adapter was built and indexes it by the clicked position,
    // so positions must match list indices one to one.
    private class ItemClickListener(private val list: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // status and type are fixed at 1. The whole entity also goes in as a parcelable next
            // to its separate id, image and category fields.
            val args = Bundle().apply {
                putInt("status", 1)
                putInt("type", 1)
                putString("good_id", list[position].goods_id)
                putString("good_image", list[position].goods_img)
                putString("cid", list[position].cid)
                putString("category_name", list[position].category_name)
                putParcelable("goodsDetailsData", list[position])
            }
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(args)))

        }
    }

    // The bottom inset is given in dp through DensityUtil, so changing the argument changes the
    // gap under every item.
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        title_bar.setRightImage3ClickListener(SearchClickListener)
        title_bar.setTitle("今日爆款")
        // Both values come from the bundle built by DailyHotStyleFragment.setupPager.
        categoryId = arguments.getInt("cid")
        listType = arguments.getInt("type")
        pr_various_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    // super runs first, so the request uses the currentPage value the base class leaves after
    // resetting; loadNextPage follows the same order.
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as PartyGoodsViewModel?)?.loadRecommendedGoods(categoryId, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as PartyGoodsViewModel?)?.loadRecommendedGoods(categoryId, currentPage)
    }

    override fun createViewModel() = PartyGoodsViewModel(mContext)

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // hasNetworkResult decides whether the pull-to-refresh spinner is stopped before the page
        // is merged by handleMultiPageData.
        observeData((viewModel as PartyGoodsViewModel?)?.getGoodsByCategoryData(), ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            if (hasNetworkResult((viewModel as PartyGoodsViewModel?)?.getGoodsByCategoryData())) {
                pr_various_layout.finishRefresh()
            }
            handleMultiPageData(it)
        })
        // objectValue only hides the loading dialog and redraws the current rows; it carries no
        // list data.
        observeData((viewModel as PartyGoodsViewModel?)?.objectValue, ValueListener<Any> {
            mActivity.dismissLoading()
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // stringValue carries an error message: the refresh is stopped, the load-more footer shows
        // failure, and the text is toasted.
        observeData((viewModel as PartyGoodsViewModel?)?.stringValue, ValueListener<String> {
            mActivity.dismissLoading()
            pr_various_layout.finishRefresh()
            showFailedFooter(loadMoreAdapter)
            ToastUtils.show(mContext, it)
        })
    }

    // A singleton with no reference to the fragment, so it can be shared by every instance; it
    // opens search with type 1.
    private object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val bundle = Bundle().apply {
                putInt("type", 1)
            }
            RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(bundle)))
        }
    }
}
