/*
 * Shows one brand's header (name, features, logo) from the "brandDetailsData" argument above a
 * two-column grid of that brand's goods, loaded page by page through PartyGoodsViewModel. initView
 * must run first because it sets brandId and the pull-refresh listener. onLazyInitView then
 * triggers autoRefresh, whose listener calls resetPaging, and later pages come through
 * loadNextPage. Results come back through the observers registered in onViewModelCreated, which
 * stop the refresh, set the description, pass the page to handleMultiPageData, or show a toast and
 * a failed footer. A tap on a product posts a StartBrotherEvent that carries a
 * ShoppingDetailsFragment.
 */
package com.priratec.hundredmetres.ui.party

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.RoundedCornersTransformation
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.adapter.BrandAdapter.BrandLogoTarget
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BrandInfoEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_brand_column_details.*

class BrandColumnDetailsFragment : BaseListFragment<PartyGoodsViewModel, GoodsByCategoryEntity, GoodsCouponAdapter>() {
    // The caller's bundle must contain the "brandDetailsData" parcelable, because initView reads
    // it without a fallback.
    companion object Factory {
        fun newInstance(args: Bundle): BrandColumnDetailsFragment {
            val fragment = BrandColumnDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Both fields are filled in initView; brandId is later converted with toInt() for every page
    // request, so a non-numeric brand_id throws NumberFormatException there.
    private var brandInfo: BrandInfoEntity? = null
    private var brandId: String? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starting the pull-to-refresh programmatically sends the first load through the same
        // listener as a manual pull, which is resetPaging.
        pr_brand_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_brand_column_details
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params is null only before the first call, so the adapter chain and click listener are
        // built once: GoodsCouponAdapter, wrapped by EmptyStateAdapter, wrapped by the load-more
        // adapter. Later calls only redraw the existing views, and the first list stays the one
        // the adapter and the listener index into.
        if (params == null) {
            params = GoodsCouponAdapter(activity, list, R.layout.item_brand_column_details)
            rv_brand_column_details.layoutManager = GridLayoutManager(mContext, 2)
            rv_brand_column_details.addItemDecoration(SpacingDecoration())
            // The wrapper overrides onBindEmptyView to put its own title text into the empty
            // layout set just below.
            val emptyWrapper = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(emptyWrapper)
            // Only this outermost adapter is attached to the RecyclerView, and it is the one the
            // observers notify.
            rv_brand_column_details.adapter = loadMoreAdapter
            (params as GoodsCouponAdapter?)?.setOnItemClickListener(GoodsItemClickListener(list))
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    // The position is used directly as an index into list, so it must match the list that
    // GoodsCouponAdapter was built with.
    class GoodsItemClickListener(private val list: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            //商品id
            bundle.putString("good_id", list[position].goods_id)
            //商品图片
            bundle.putString("good_image", list[position].goods_img)
            //分类id
            bundle.putString("cid", list[position].cid)
            //分类名
            bundle.putString("category_name", list[position].category_name)
            //传递bean
            bundle.putParcelable("goodsDetailsData", list[position])
            // The details screen is not started here; the event is posted on RxBus, and whichever
            // subscriber handles StartBrotherEvent opens the fragment.
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }
    }

    override fun initView(bundle: Bundle?) {
        // brandInfo!! means a missing argument throws at this point, before any view is set up.
        brandInfo = arguments.getParcelable("brandDetailsData")
        brandId = brandInfo!!.brand_id
        tv_brand_details_name.setText(brandInfo?.brand_name)
        tv_brand_details_content.setText(brandInfo?.brand_features)
        // Loads the logo as a bitmap with rounded corners of radius 15 and shows the placeholder
        // until it arrives. The result goes into a BrandLogoTarget wrapping the ImageView.
        Glide.with(activity)
                .load(brandInfo?.brand_logo)
                .asBitmap()
                .transform(RoundedCornersTransformation(activity, 15))
                .placeholder(R.drawable.default_image_place)
                .into(iv_brand_details_logo?.let { BrandLogoTarget(it) })
        rl_back.setOnClickListener {
            pop()
        }
        pr_brand_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    // Runs after the base reset and requests currentPage for this brand; both manual pulls and the
    // first autoRefresh end up here.
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as PartyGoodsViewModel?)?.loadBrandGoods(brandId!!.toInt(), currentPage)
    }

    // Sends the same request as resetPaging, with whatever currentPage the base class left after
    // running.
    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as PartyGoodsViewModel?)?.loadBrandGoods(brandId!!.toInt(), currentPage)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The refresh spinner stops only when hasNetworkResult holds for this data. The brand
        // description comes from the page response, not from the argument, so it is rewritten on
        // every page.
        observeData((viewModel as PartyGoodsViewModel?)?.getBrandGoodsData(), ValueListener<MultiPageEntity<GoodsByCategoryEntity>> { data ->
            if (hasNetworkResult((viewModel as PartyGoodsViewModel?)?.getBrandGoodsData())) {
                pr_brand_layout.finishRefresh()
            }
            tv_brand_details_desc.text = data.brand_desc
            handleMultiPageData(data)
        })
        // Any objectValue emission only hides the activity loading dialog and redraws the list.
        observeData((viewModel as PartyGoodsViewModel?)?.objectValue, ValueListener<Any> {
            mActivity.dismissLoading()
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // A stringValue emission is handled as an error message: it ends loading and refresh,
        // shows the failed footer and toasts the text.
        observeData((viewModel as PartyGoodsViewModel?)?.stringValue, ValueListener<String> { message ->
            mActivity.dismissLoading()
            pr_brand_layout.finishRefresh()
            showFailedFooter(loadMoreAdapter)
            ToastUtils.show(mContext, message)
        })
    }

    override fun createViewModel(): PartyGoodsViewModel {
        return PartyGoodsViewModel(mContext)
    }

    // Sets only the bottom offset, to 0 dp; the other sides stay at their default, so grid items
    // get no extra spacing.
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }
}
