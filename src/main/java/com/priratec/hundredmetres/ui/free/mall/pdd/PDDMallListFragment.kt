/*
 * Shows a vertical list of goods for one category, loaded page by page through MallPresenter and
 * re-sorted by three header controls. Each sort control sets priceSort, repaints the header and
 * calls autoRefresh on pr_pdd_mall_layout. The refresh listener registered in initView calls
 * resetPaging, which requests loadPddGoods with categoryId, priceSort and currentPage. Presenter
 * results reach the list through the LiveData observers set up in onViewModelCreated. onListLoaded
 * builds the adapter chain on its first call and only notifies it after that. Tapping an item
 * posts an event on RxBus that carries a ShoppingDetailsFragment.
 */
package com.priratec.hundredmetres.ui.free.mall.pdd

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
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter5
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_pdd_mall_list.*

import java.util.ArrayList

/**
 * The sort state (isUp, priceSort) lives only in these fields, so every request built by
 * resetPaging or loadNextPage uses the sort chosen last.
 */
class PDDMallListFragment : BaseListFragment<MallPresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter5>(), View.OnClickListener {

    /**
     * 价格排序升降标识
     */
    private var isUp: Boolean = false
    /**
     * 销量排序升降标识
     */
    private var canSaled: Boolean = false

    /**
     * 排序方式 1:综合排序
     */
    private var priceSort: Int = 1

    /**
     * 商品分类id
     */
    private var categoryId: Int = 0

    /**
     * The caller supplies the Bundle, and initView reads "cid" from it.
     */
    companion object {
        fun newInstance(arguments: Bundle): PDDMallListFragment {
            val fragment = PDDMallListFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Comprehensive sort returns priceSort to 1 and clears both direction flags, so the
            // next price tap starts at ascending (2).
            R.id.tv_comprehensive_sort -> {
                rv_pdd_mall_list.scrollToPosition(0)
                priceSort = 1
                isUp = false
                canSaled = false

                tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort1))
                iv_price_sort.background =
                    activity.resources.getDrawable(R.drawable.grey_sort)
                iv_sales_sort.background =
                    activity.resources.getDrawable(R.drawable.grey_sort)
                tv_sales_title.setTextColor(activity.resources.getColor(R.color.colorSort2))

                pr_pdd_mall_layout.autoRefresh()
            }

            // Price sort toggles on each tap. With isUp false it sets 2 and shows up_sort, then
            // flips isUp to true. The next tap sets 3 and shows down_sort.
            R.id.ll_price_sort -> {
                rv_pdd_mall_list.scrollToPosition(0)
                canSaled = false
                if (isUp) {
                    priceSort = 3

                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    iv_price_sort.background =
                        activity.resources.getDrawable(R.drawable.down_sort)
                    iv_sales_sort.background =
                        activity.resources.getDrawable(R.drawable.grey_sort)
                    tv_sales_title.setTextColor(activity.resources.getColor(R.color.colorSort2))
                } else {
                    priceSort = 2

                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    iv_price_sort.background =
                        activity.resources.getDrawable(R.drawable.up_sort)
                    iv_sales_sort.background =
                        activity.resources.getDrawable(R.drawable.grey_sort)
                    tv_sales_title.setTextColor(activity.resources.getColor(R.color.colorSort2))
                }
                // The flip comes after the branch, so the branch always acts on the state from the
                // previous tap.
                isUp = !isUp

                pr_pdd_mall_layout.autoRefresh()
            }

            // Sales sort uses priceSort 4. Resetting isUp here means that leaving sales for price
            // always starts at 2.
            R.id.ll_sales_sort -> {
                rv_pdd_mall_list.scrollToPosition(0)
                priceSort = 4

                isUp = false

                tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                iv_price_sort.background =
                    activity.resources.getDrawable(R.drawable.grey_sort)
                tv_sales_title.setTextColor(activity.resources.getColor(R.color.colorSort1))

                pr_pdd_mall_layout.autoRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Starts a refresh on the layout. Its listener from initView then loads the first page for the
     * current sort.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pr_pdd_mall_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pdd_mall_list
    }

    /**
     * On the first call this builds a wrapper chain: GoodsByCategoryAdapter5 inside an
     * EmptyStateAdapter inside the load-more adapter. The adapter and the click listener both keep
     * the list instance from that first call. Later calls ignore their argument and only notify
     * the outer adapter.
     */
    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params holds the inner adapter, and a null value marks the first load.
        if (params == null) {

            params = (
                GoodsByCategoryAdapter5(
                    activity,
                    list,
                    R.layout.item_goods_by_category_jd
                )
            )

            rv_pdd_mall_list.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The decoration and layout manager are attached only here, so they are not added
            // again on later loads.
            rv_pdd_mall_list.addItemDecoration(SpacingItemDecoration())

            val adapter =
                object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>) {
                    override fun onBindEmptyView(view: View) {
                        super.onBindEmptyView(view)
                        val title = view.findViewById<TextView>(R.id.tv_empty_title)
                        // Replaces the title text of the empty-state layout, which is shown when
                        // the inner adapter has no rows.
                        title.text = "暂无数据"
                    }
                }
            adapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(adapter)

            rv_pdd_mall_list.adapter = loadMoreAdapter
            (params as GoodsByCategoryAdapter5?)?.setOnItemClickListener(GoodsItemClickListener(list))
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the detail fragment's arguments from the tapped entity and passes the fragment
     * through RxBus as a StartBrotherEvent. It does not start the fragment directly. The "status"
     * and "type" keys are always 1 and 3 here.
     */
    private class GoodsItemClickListener(private val list: ArrayList<GoodsByCategoryEntity>) :
        ClickListeners.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val bundle = Bundle().apply {
                putInt("status", 1)
                putInt("type", 3)
                putString("good_id", list[position].goods_id)
                putString("cid", list[position].cid)
                putString("good_image", list[position].goods_img)
                putString("category_name", list[position].category_name)
                putParcelable("goodsDetailsData", list[position])
            }
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }

    }

    /**
     * If the arguments have no "cid", getInt returns 0, and requests then go out with categoryId
     * 0.
     */
    override fun initView(savedInstanceState: Bundle?) {
        categoryId = arguments.getInt("cid")

        pr_pdd_mall_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Pulling to refresh goes back to the first page for the current sort.
                resetPaging()
            }
        })

        tv_comprehensive_sort.setOnClickListener(this)
        ll_price_sort.setOnClickListener(this)
        ll_sales_sort.setOnClickListener(this)
    }

    /**
     * The base call runs first so that currentPage is already reset before it is passed to the
     * presenter.
     */
    override fun resetPaging() {
        super.resetPaging()
        viewModel?.loadPddGoods(categoryId, priceSort, currentPage)
    }

    /**
     * The base call moves currentPage forward before the request, so the presenter receives the
     * new page number.
     */
    override fun loadNextPage() {
        super.loadNextPage()
        viewModel?.loadPddGoods(categoryId, priceSort, currentPage)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The refresh indicator is closed only when hasNetworkResult reports a result for this
        // LiveData. Paging and list updates are always handed to handleMultiPageData.
        observeData(viewModel?.getPddGoodsLiveData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                if (hasNetworkResult(viewModel?.getPddGoodsLiveData())) {
                    pr_pdd_mall_layout.finishRefresh()
                }
                handleMultiPageData(entity)
            }
        })
        // Any value here counts as a finished side request: the loading dialog closes and the list
        // redraws.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(entity: Any?) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // A string here is handled as a failure message. The loading dialog and refresh indicator
        // close, the load-more footer shows the failed state, and the text is shown as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(entity: String?) {
                mActivity.dismissLoading()
                pr_pdd_mall_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, entity)
            }
        })
    }

    override fun createViewModel(): MallPresenter? {
        return MallPresenter(context)
    }

    /**
     * Sets the bottom offset of each item to 0 dp, so items have no extra space between them.
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?
        ) {
            outRect.bottom = DensityUtil.dp2px(0)
        }

    }
}
