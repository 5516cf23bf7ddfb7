/*
 * Shows a paged, pull-to-refresh list of brands for one category and opens detail screens when a
 * brand or one of its goods is tapped. initView reads the category id and installs the refresh
 * listener, and onLazyInitView then starts a refresh. resetPaging and loadNextPage ask
 * PartyGoodsViewModel for the current page of that category. The view model's brand data is passed
 * to handleMultiPageData, its object value only redraws, and its string value is shown as a
 * failure. Taps post a StartBrotherEvent on RxBus that carries a newly built detail fragment.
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
import com.priratec.hundredmetres.adapter.BrandAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BrandInfoEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_brand_column_list.*

/**
 * 品牌列表
 */
class BrandColumnListFragment : BaseListFragment<PartyGoodsViewModel, BrandInfoEntity, BrandAdapter>() {

    companion object {

        /**
         * The args bundle should hold an int under "cid", which initView reads as the category id.
         */
        fun newInstance(args: Bundle): BrandColumnListFragment {
            val fragment = BrandColumnListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Passed to every loadBrandInfo call; it is 0 when "cid" is absent, since Bundle.getInt
    // defaults to 0.
    private var categoryId: Int = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load starts here, after initView, so the refresh listener that calls
        // resetPaging is already installed.
        pr_brand_layout.autoRefresh()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_brand_column_list
    }

    // A null params means the first page: the BrandAdapter is built and wrapped in an
    // EmptyStateAdapter, then in the load-more adapter. Later calls only notify, so the adapter
    // and ItemClickListener keep reading the list passed on that first call.
    override fun onListLoaded(list: ArrayList<BrandInfoEntity>) {
        if (params == null) {
            params = BrandAdapter(activity, list, R.layout.item_brand_column)
            rv_brand_column_list.layoutManager = LinearLayoutManager(mContext)
            rv_brand_column_list.addItemDecoration(SpacingDecoration())
            // The empty view's title is replaced on every bind, so the text shown is always the
            // one set here, whatever the layout holds.
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tv = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tv.text = "暂无数据"
                }
            }.also {
                it.setEmptyView(R.layout.view_loading_data_empty)
            })
            rv_brand_column_list.adapter = loadMoreAdapter
            (params as BrandAdapter?)?.setOnItemClickListener(ItemClickListener(list))
            (params as BrandAdapter?)?.setOnGoodsClickListener(GoodsClickListener())
        } else {
            // Notifying the outermost wrapper lets the empty-state and load-more layers recount
            // their extra rows too.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // dp2px(0) yields 0, so this decoration adds no gap between rows.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    class GoodsClickListener : BrandAdapter.OnGoodsClickListener {
        /**
         * Opens details for the goods at index 0. A null list puts null for every key, while a
         * list with no items throws from get(0).
         */
        override fun onGoods1Click(list: ArrayList<GoodsByCategoryEntity>?) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_id", list?.get(0)?.goods_id)
            bundle.putString("good_image", list?.get(0)?.goods_img)
            bundle.putString("cid", list?.get(0)?.cid)
            bundle.putString("category_name", list?.get(0)?.category_name)
            bundle.putParcelable("goodsDetailsData", list?.get(0))
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }

        /**
         * Same bundle as onGoods1Click, built from the goods at index 1, so the list must hold at
         * least two items.
         */
        override fun onGoods2Click(list: ArrayList<GoodsByCategoryEntity>?) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_id", list?.get(1)?.goods_id)
            bundle.putString("good_image", list?.get(1)?.goods_img)
            bundle.putString("cid", list?.get(1)?.cid)
            bundle.putString("category_name", list?.get(1)?.category_name)
            bundle.putParcelable("goodsDetailsData", list?.get(1))
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }

        /**
         * Same bundle again, built from the goods at index 2, so the list needs at least three
         * items.
         */
        override fun onGoods3Click(list: ArrayList<GoodsByCategoryEntity>?) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_id", list?.get(2)?.goods_id)
            bundle.putString("good_image", list?.get(2)?.goods_img)
            bundle.putString("cid", list?.get(2)?.cid)
            bundle.putString("category_name", list?.get(2)?.category_name)
            bundle.putParcelable("goodsDetailsData", list?.get(2))
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }

    }

    // The position indexes the list captured at construction, which is the list from the first
    // onListLoaded.
    class ItemClickListener(val list: ArrayList<BrandInfoEntity>) : ClickListeners.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val bundle = Bundle()
            bundle.putParcelable("brandDetailsData", list[position])
            RxBus.getInstance().post(StartBrotherEvent(BrandColumnDetailsFragment.newInstance(bundle)))
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        categoryId = arguments.getInt("cid")
        // A pull gesture restarts paging, so the list is reloaded starting from the page the base
        // reset leaves in currentPage.
        pr_brand_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun resetPaging() {
        super.resetPaging()

        // Runs after the base reset so that currentPage holds the reset value when the request is
        // made.
        viewModel?.loadBrandInfo(categoryId, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        // Runs after super.loadNextPage so that the request uses the page number set by the base
        // class.
        viewModel?.loadBrandInfo(categoryId, currentPage)
    }

    override fun createViewModel(): PartyGoodsViewModel? {
        return PartyGoodsViewModel(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(viewModel?.getBrandInfoData(), object : ValueListener<MultiPageEntity<BrandInfoEntity>> {
            override fun accept(entity: MultiPageEntity<BrandInfoEntity>) {
                // The refresh indicator is stopped only when a network result is present; the page
                // data is still handled in every case.
                if (hasNetworkResult(viewModel?.getBrandInfoData())) {
                    pr_brand_layout.finishRefresh()
                }
                handleMultiPageData(entity)
            }
        })
        // Any emission here, including null, hides the loading dialog and redraws the list.
        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(data: Any?) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // The string is taken as an error message: it stops refresh, shows the failed footer and
        // toasts the text.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                pr_brand_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, data)
            }
        })
    }
}
