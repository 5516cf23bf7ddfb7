/*
 * Shows one page of a paged, pull-to-refresh list of goods and opens a detail screen when an item
 * is tapped. initView reads cid from the arguments and sets up the refresh listener, which resets
 * paging and asks MallPresenter for the current page. onLazyInitView starts that refresh by
 * calling autoRefresh. onViewModelCreated observes three presenter streams: page results go to
 * handleMultiPageData, an object value dismisses loading and redraws the list, and a string value
 * ends loading with a failed footer and a toast. onListLoaded builds the adapter chain only once.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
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
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent

import kotlinx.android.synthetic.main.fragment_big_stamps_list.*

class BigStampsListFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter5>() {

    // Read from the arguments in initView. getInt yields 0 when the key is absent.
    private var cid: Int = 0

    companion object {

        /**
         * Arguments are set before the fragment is attached, so initView can read cid from them.
         */
        fun newInstance(args: Bundle): BigStampsListFragment {
            val fragment = BigStampsListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // This is the first load for the page. The refresh listener set in initView handles it by
        // calling resetPaging.
        pr_big_stamps_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_big_stamps_list
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params doubles as the list adapter. While it is null, the RecyclerView, decoration and
        // adapter chain are created. Later calls only redraw through loadMoreAdapter.
        if (params == null) {
            params = GoodsByCategoryAdapter5(
                activity, list, R.layout.item_goods_by_category_list)
            val recyclerView = rv_big_stamps_list
            recyclerView.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
            rv_big_stamps_list.addItemDecoration(
                ItemSpacingDecoration()
            )
            // Wraps the goods adapter so an empty list shows view_loading_data_empty, with its
            // title text replaced. The load-more adapter then wraps this one, and that outer
            // adapter is the one the RecyclerView uses.
            val emptyStateAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val textView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    textView.text = "暂无数据"
                }
            }
            emptyStateAdapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(emptyStateAdapter)
            recyclerView.adapter = loadMoreAdapter

            (params as GoodsByCategoryAdapter5?)?.setOnItemClickListener(GoodsClickListener(list))
        }else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // 设置返回键监听
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        title_bar.setTitle("大额神券")
        // A missing arguments Bundle would fail here, so pages should be built through
        // newInstance.
        cid = arguments.getInt("cid")
        pr_big_stamps_layout
            .setPullRefreshListener(object : OnPullRefreshListener(){
                override fun onRefresh() {
                    super.onRefresh()
                    resetPaging()
                }
            })
    }

    // The base class adjusts currentPage before the presenter is asked for that page, both here
    // and in loadNextPage.
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as MallPresenter?)?.loadTbHighCommissionGoods(currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as MallPresenter?)?.loadTbHighCommissionGoods(currentPage)
    }

    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MallPresenter?)?.
            getTbHighCommissionLiveData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {

            override fun accept(listMultiPageEntity: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh spinner is stopped only when hasNetworkResult reports one for this
                // live data. The page data is handed on either way.
                if (hasNetworkResult((viewModel as MallPresenter?)?.getTbHighCommissionLiveData())) {
                    pr_big_stamps_layout.finishRefresh()
                }
                handleMultiPageData(listMultiPageEntity)
            }
        })

        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {

            override fun accept(obj: Any) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        // Failure path: it dismisses loading, stops the refresh, shows a failed footer on the
        // load-more adapter and toasts the message.
        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(s: String?) {
                mActivity.dismissLoading()
                pr_big_stamps_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, s)
            }

        })
    }

    protected fun createPresenter(): MallPresenter{
        return MallPresenter(context)
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The bottom offset is dp2px(0), so no extra space is added between rows.
                outRect.bottom = DensityUtil.dp2px(0)

        }
    }

    class GoodsClickListener(private val list: ArrayList<*>
    ) : ClickListeners.OnItemClickListener {

        override fun onItemClick(view: View?, position: Int) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            // Each list item is cast to GoodsByCategoryEntity and to Parcelable. An item of
            // another type throws a ClassCastException here.
            bundle.putString("good_id", (list[position] as GoodsByCategoryEntity).goods_id)
            bundle.putString("cid", (list[position] as GoodsByCategoryEntity).cid)
            bundle.putString("good_image", (list[position] as GoodsByCategoryEntity).goods_img)
            bundle.putString("category_name", (list[position] as GoodsByCategoryEntity).category_name)
            bundle.putParcelable("goodsDetailsData", list.get(position) as Parcelable?)
            // The detail fragment is not opened directly. A StartBrotherEvent carrying it is
            // posted on RxBus for a subscriber to start.
            RxBus.getInstance().post(
                StartBrotherEvent(
                    ShoppingDetailsFragment.newInstance(bundle)))
        }
    }
}
