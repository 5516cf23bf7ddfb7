/*
 * A two-column goods search screen: typed text is sent to MallViewModel page by page, and results
 * come back through observed LiveData-style values into a RecyclerView. A search key press or a
 * pull-to-refresh restarts paging from the first page; loadNextPage asks for the next page with
 * the same trimmed query. The list adapter is built once on the first onListLoaded and stored in
 * params, wrapped by an empty-state adapter and then by loadMoreAdapter, and later loads only
 * notify that outer adapter.
 */
package com.priratec.hundredmetres.ui.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsListAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsListEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_goods_search.*

class GoodsSearchFragment : BaseListFragment<MallViewModel, GoodsListEntity, GoodsListAdapter>(), View.OnClickListener {

    override fun getLayoutId(): Int
        = R.layout.fragment_goods_search

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The refresh spinner is stopped only when hasNetworkResult reports true for the same
        // source, but handleMultiPageData runs on every emission.
        observeData(viewModel?.getGoodsList(), object : ValueListener<MultiPageEntity<GoodsListEntity>> {
            override fun accept(value: MultiPageEntity<GoodsListEntity>?) {
                if (hasNetworkResult(viewModel?.getGoodsList())) {
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(value)
            }
        })

        // Any emitted string ends the refresh, resets the footers of loadMoreAdapter and is shown
        // as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(value: String?) {
                pr_layout.finishRefresh()
                setupFooters(loadMoreAdapter)
                ToastUtils.show(context, value)
            }
        })
    }

    // Later calls ignore the dataList argument and only notify loadMoreAdapter, so the refresh
    // depends on the list the adapter was first built with.
    override fun onListLoaded(dataList: ArrayList<GoodsListEntity>) {
        if (params == null) {
            params = GoodsListAdapter(context, dataList, R.layout.list_item_mall_goods)
            val layoutManager = GridLayoutManager(context, 2)
            rv_goods_list.layoutManager = layoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            rv_goods_list.addItemDecoration(GridSpacingDecoration(screenWidth))

            // Wraps the goods adapter so an empty list shows view_loading_data_empty with its
            // title text replaced.
            val adapter = object : EmptyStateAdapter(context, params as GoodsListAdapter?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无结果~"
                }
            }

            adapter.setEmptyView(R.layout.view_loading_data_empty)
            // Adapter order from inside out is goods adapter, empty-state adapter, load-more
            // adapter, and the outermost one is attached to the RecyclerView.
            loadMoreAdapter = createLoadMoreAdapter(adapter)
            rv_goods_list.adapter = loadMoreAdapter

            (params as GoodsListAdapter?)?.setOnItemClickListener(object :ClickListeners.OnItemClickListener{
                override fun onItemClick(v: View?, position: Int) {
                    val mAdapter = params as GoodsListAdapter?
                    val mItem = mAdapter?.getItem(position)
                    val bundle = Bundle()
                    // The item's card_money is passed under the key coupon_money, and either value
                    // is null if getItem gives no item.
                    bundle.putString("goods_id",mItem?.goods_id)
                    bundle.putString("coupon_money",mItem?.card_money)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        iv_input_clear.setOnClickListener(this)

        RxTextView.editorActionEvents(et_search_goods)
            .subscribe {
                // Only the search action with non-blank text restarts paging; resetPaging sends
                // the request and autoRefresh is then started.
                if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                    val inputText = et_search_goods.text.toString()
                    if (inputText.trim().isNotEmpty()) {
                        resetPaging()
                        pr_layout.autoRefresh()
                    }
                }
            }

        // RxBinding's textChanges emits the current text on subscribe, so the clear icon starts
        // hidden when the field is empty.
        RxTextView.textChanges(et_search_goods)
            .subscribe { s ->
                iv_input_clear.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }

        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Unlike the keyboard search path, a pull-to-refresh does not check for blank text
                // before searching.
                resetPaging()
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The keyboard is raised only after the enter animation has finished.
        showSoftInput(et_search_goods)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun resetPaging() {
        // super runs first so currentPage has its reset value before it is sent with the query.
        super.resetPaging()
        val inputStr = et_search_goods.text.toString()
        viewModel?.searchGoods(inputStr.trim(), currentPage)
    }

    override fun loadNextPage() {
        // super runs first so the request uses the advanced page number.
        super.loadNextPage()
        val inputStr = et_search_goods.text.toString()
        viewModel?.searchGoods(inputStr.trim(), currentPage)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_input_clear -> {
                // Clearing the text also fires textChanges, which hides the clear icon.
                et_search_goods.text.clear()
                items.clear()
                // Reusing onListLoaded builds the adapter on an empty list if none exists yet;
                // otherwise it only notifies the existing one.
                onListLoaded(items)
            }
            R.id.iv_title_back -> {
                pop()
            }
        }
    }

    // Two-column grid: even columns get a fixed left margin, odd columns share the remaining width.
    private class GridSpacingDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {

        /**
         * Offsets apply only when the item has a fixed positive width, since MATCH_PARENT and
         * WRAP_CONTENT are negative. If dp2px(30) gives 90, with screenWidth 1080 and itemWidth
         * 400, even positions get left 90 and odd positions get (1080 − 490 × 2) / 2 = 50.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemWidth = view.layoutParams.width
            if (itemWidth > 0) {
                val childLayoutPosition = parent.getChildLayoutPosition(view)
                val itemDim = DensityUtil.dp2px(30)
                if (childLayoutPosition % 2 == 0) {
                    outRect.left = itemDim
                } else {
                    outRect.left = (screenWidth - (itemWidth + itemDim) * 2) / 2
                }
                outRect.top = DensityUtil.dp2pxHeight(20)
            }
        }
    }
}
