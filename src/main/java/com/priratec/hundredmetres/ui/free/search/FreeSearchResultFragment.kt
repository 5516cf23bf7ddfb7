/*
 * Shows goods search results for one keyword on one of five platforms, with a sort bar, a
 * grid/list toggle, a back-to-top button and a keyword box that offers prompt matches while
 * typing. initView reads the keyword and platform from the arguments bundle, and onLazyInitView
 * starts a pull refresh whose listener calls resetPaging, which picks the SearchViewModel request
 * by sortType. Results come back through observers registered in onViewModelCreated, and
 * onListLoaded builds the adapter only while params is null. So every control that changes
 * platform, sort or layout first nulls params before asking for page 1 again. New searches are not
 * run in place: a fresh instance of this fragment is posted on RxBus.
 */
package com.priratec.hundredmetres.ui.free.search

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter4
import com.priratec.hundredmetres.adapter.SearchPromptingAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.SearchPromptingEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import com.priratec.hundredmetres.widget.KeyboardUtils
import com.priratec.hundredmetres.widget.SearchHistoryStore
import kotlinx.android.synthetic.main.fragment_free_search_result.*
import java.util.regex.Pattern

/**
 * 全网搜索结果页面
 * */
class FreeSearchResultFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter4>(), View.OnClickListener {
    //如果是根据销量排序或者价格排序，那么就需要记录当前选中的状态是降序或者是升序
    private var priceSortDown = false
    /**
     * Each flag says whether the next click on its button asks for descending order. It flips
     * after every click and is cleared when the other sort or the comprehensive sort is chosen.
     */
    private var salesSortDown = false
    //综合搜索的内容
    private var searchKeywords: String? = null
    //列表样式，0:列表样式为grid，1:列表样式为list
    private var layoutType = 0
    //搜索联动适配器
    private var promptAdapter: SearchPromptingAdapter? = null
    private var promptWrapperAdapter: EmptyStateAdapter? = null
    //筛选类目，1：精选，2：京东，3：拼多多，4：唯品会,5:苏宁
    private var sortType = 1
    // 排序方式，1:综合排序,2:价格升序排序,3:价格降序排序,4:销量升序排序,5:销量降序排序
    private var subSortOrder = 1
    //构建搜索联动列表数据源
    private val searchPrompts: ArrayList<SearchPromptingEntity> = ArrayList()

    //模糊匹配
    private fun initPromptList(prompts: ArrayList<SearchPromptingEntity>) {
        // The prompt list is set up once: adapter, vertical layout, decoration and item click.
        // Later calls only notify, so this relies on the caller passing the same searchPrompts
        // list each time, which is cleared and refilled in place.
        if (promptAdapter == null) {
            promptAdapter = SearchPromptingAdapter(activity, prompts, R.layout.item_search_prompting)
            rv_search_list_result.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rv_search_list_result.addItemDecoration(SearchItemDecoration())

            promptWrapperAdapter = EmptyStateAdapter(context, promptAdapter)
            promptWrapperAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_list_result.adapter = promptAdapter
            // Picking a prompt clears the box, which makes the text watcher hide the prompt panel.
            // It then opens a new result page for that prompt on the current platform, reading the
            // name from prompts, the list given on the first call.
            promptAdapter?.setOnItemClickListener(ClickListeners.OnItemClickListener { view, position ->
                edit_text_search.setText("")
                val keyUserBundle = Bundle()
                keyUserBundle.putInt("type", sortType)
                keyUserBundle.putString("keywords", prompts[position].name)
                val fsrFragment = newInstance(keyUserBundle)
                RxBus.getInstance().post(StartBrotherEvent(fsrFragment))
            })
        } else {
            promptAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_search_result
    }

    /**
     * Builds the goods list only when params is null, that is on the first load and after any
     * control that reset it. In the other branch only the load-more wrapper is notified.
     */
    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            val layoutId: Int
            // layoutType 1 picks the list row layout and a LinearLayoutManager. Any other value,
            // including the default 0, picks the grid row layout and a two-column
            // GridLayoutManager.
            when (layoutType) {
                1 -> {
                    layoutId = R.layout.item_various_module_list
                }
                else -> {
                    layoutId = R.layout.item_goods_by_category_grid
                }
            }
            params = GoodsByCategoryAdapter4(activity, list, layoutId, sortType)
            if (layoutType == 1) {
                rv_goods_by_search.layoutManager = LinearLayoutManager(context)
            } else {
                rv_goods_by_search.layoutManager = GridLayoutManager(context, 2)
            }
            rv_goods_by_search.addItemDecoration(GoodsItemDecoration())
            rv_goods_by_search.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }
                // The cast works for both managers, since GridLayoutManager extends
                // LinearLayoutManager. The back-to-top button appears once the last visible
                // position passes 8 (position 9, say, in a two-column grid) and hides again at 8
                // or less.
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.findLastVisibleItemPosition()
                    if (visibleItemCount > 8) {
                        btn_fab.show()
                    } else {
                        btn_fab.hide()
                    }
                }
            })
            // The goods adapter is wrapped twice. First comes an empty-state adapter that titles
            // its empty view with a no-data text. Then comes the base class's load-more adapter,
            // which is the one set on the RecyclerView and notified later.
            val scrollAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<BaseViewHolder>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            scrollAdapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(scrollAdapter)
            rv_goods_by_search.adapter = loadMoreAdapter
            (params as GoodsByCategoryAdapter4?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    val bundle = Bundle()
                    bundle.putInt("status", 1)
                    bundle.putInt("type", sortType)
                    bundle.putString("good_id", list[position].goods_id)
                    bundle.putString("good_image", list[position].goods_img)
                    bundle.putString("cid", list[position].cid)
                    bundle.putString("category_name", list[position].category_name)
                    bundle.putParcelable("goodsDetailsData", list[position])

                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns true as soon as any part of source falls in one of the three ranges of the pattern;
     * the pattern is compiled anew on each call. The Enter handler skips the search when this
     * returns true.
     */
    fun containsEmoji(source: String): Boolean {
        val patternString = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]"
        val pattern = Pattern.compile(patternString)
        val matcher = pattern.matcher(source)
        return matcher.find()
    }

    class SearchItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }
    class GoodsItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }
    /**
     * From KitKat on, the top bar's top margin becomes the status bar height so the bar starts
     * below the status bar area.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// KITKAT标识4.4
            val toParams = view_free_top.getLayoutParams() as FrameLayout.LayoutParams
            toParams.topMargin = DeviceUtils.getStatusBarHeight(context)
        }
        btn_fab.setShadow(false)
        // A missing type reads as 0, which matches no platform label here and falls to the
        // searchGoods branch when requests are made.
        sortType = arguments.getInt("type")
        searchKeywords = arguments.getString("keywords")
        edit_text_search.setText(searchKeywords)
        when (sortType) {
            1 -> tv_search_result_handpick.setTextColor(resources.getColor(R.color.colorSort1))
            2 -> tv_search_result_jd.setTextColor(resources.getColor(R.color.colorSort1))
            3 -> tv_search_result_pdd.setTextColor(resources.getColor(R.color.colorSort1))
            4 -> tv_search_result_wph.setTextColor(resources.getColor(R.color.colorSort1))
            5 -> tv_search_result_sn.setTextColor(resources.getColor(R.color.colorSort1))
        }
        //下拉,上拉刷新监听
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
        tv_comprehensive_sort.setOnClickListener(this)
        ll_price_sort.setOnClickListener(this)
        ll_sales_sort.setOnClickListener(this)
        rl_switch_view.setOnClickListener(this)
        tv_search_result_handpick.setOnClickListener(this)
        tv_search_result_jd.setOnClickListener(this)
        tv_search_result_pdd.setOnClickListener(this)
        tv_search_result_wph.setOnClickListener(this)
        tv_search_result_sn.setOnClickListener(this)
        iv_title_back.setOnClickListener(this)
        btn_fab.setOnClickListener(this)
        btn_search_result.setOnClickListener(this)
        iv_delete_result.setOnClickListener(this)
        bindSearchInput()
    }
    //分页重置，重新加载
    override fun resetPaging() {
        super.resetPaging()
        when (sortType) {
            1 -> (viewModel as SearchViewModel?)?.searchHandpickGoods(subSortOrder, searchKeywords, currentPage)
            2 -> (viewModel as SearchViewModel?)?.searchJdGoods(searchKeywords, currentPage)
            3 -> (viewModel as SearchViewModel?)?.searchPddGoods(searchKeywords, currentPage)
            else -> (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, currentPage)
        }
    }
    //开始上拉加载下一页
    override fun loadNextPage() {
        super.loadNextPage()
        when (sortType) {
            1 -> (viewModel as SearchViewModel?)?.searchHandpickGoods(subSortOrder, searchKeywords, currentPage)
            2 -> (viewModel as SearchViewModel?)?.searchJdGoods(searchKeywords, currentPage)
            3 -> (viewModel as SearchViewModel?)?.searchPddGoods(searchKeywords, currentPage)
            else -> (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, currentPage)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Trims the sort bar to what the platform supports before the first load: 3 and 5 hide price
     * and sales sorting, and 4 keeps only price. Platforms 1 and 2 keep the layout's own
     * visibility. autoRefresh then triggers the first request.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (sortType == 3 || sortType == 5) {
            ll_price_sort.setVisible(false)
            ll_sales_sort.setVisible(false)
        } else if (sortType == 4) {
            ll_price_sort.setVisible(true)
            ll_sales_sort.setVisible(false)
        }
        pr_layout.autoRefresh()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //综合排序
            R.id.tv_comprehensive_sort -> {
                // Comprehensive sort drops the adapter and returns to page 1 with order 1 and both
                // direction flags cleared. It greys both arrows and reloads: platform 3 uses its
                // own request, and every other platform, 1 included, goes through searchGoods.
                params = null
                subSortOrder = 1
                currentPage = 1
                priceSortDown = false
                salesSortDown = false
                setLoadingMore(false)
                tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort1))
                lv_price_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                lv_sales_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                if (sortType == 3) {
                    (viewModel as SearchViewModel?)?.searchPddGoods(searchKeywords, 1)
                } else {
                    (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, 1)
                }
            }
            //根据价格排序
            R.id.ll_price_sort -> {
                // Price sort alternates directions, starting with ascending. The first click sends
                // order 2 with the up arrow, then priceSortDown flips to true, so the next click
                // sends 3 with the down arrow, and so on. Clearing salesSortDown makes a later
                // sales click start ascending.
                params = null
                salesSortDown = false
                currentPage = 1
                setLoadingMore(false)
                if (priceSortDown) {//降序
                    subSortOrder = 3
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.down_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, 1)
                } else {//升序
                    subSortOrder = 2
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.up_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, 1)
                }
                // Flipped after the request so the flag describes the next click, not the current
                // one.
                priceSortDown = !priceSortDown
            }
            //根据销量排序
            R.id.ll_sales_sort -> {
                // Same toggling as price sort, with orders 4 (ascending) and 5 (descending) and
                // the sales arrow.
                params = null
                priceSortDown = false
                currentPage = 1
                setLoadingMore(false)
                if (salesSortDown) {//降序
                    subSortOrder = 5
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.down_sort)
                    (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, 1)
                } else {//升序
                    subSortOrder = 4
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.up_sort)
                    (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, 1)
                }
                salesSortDown = !salesSortDown
            }
            //视图切换
            R.id.rl_switch_view -> {
                // A new layoutType only takes effect on the next onListLoaded, so params is nulled
                // and page 1 of the current platform and order is requested again.
                params = null
                //当layoutType当前值为0时
                if (layoutType == 0) {
                    layoutType = 1
                    iv_switch_view.background = activity.resources.getDrawable(R.drawable.home_class)
                } else {
                    layoutType = 0
                    iv_switch_view.background = activity.resources.getDrawable(R.drawable.list_change)
                }
                when (sortType) {
                    1 -> (viewModel as SearchViewModel?)?.searchHandpickGoods(subSortOrder, searchKeywords, 1)
                    2 -> (viewModel as SearchViewModel?)?.searchJdGoods(searchKeywords, 1)
                    3 -> (viewModel as SearchViewModel?)?.searchPddGoods(searchKeywords, 1)
                    else -> (viewModel as SearchViewModel?)?.searchGoods(sortType, subSortOrder, searchKeywords, 1)
                }
            }
            R.id.iv_title_back -> pop()
            // Jumps straight to the first item without smooth scrolling.
            R.id.btn_fab -> rv_goods_by_search.scrollToPosition(0)
            //精选，筛选类目，1：精选，2：京东，3：拼多多，4：唯品会 ,5:苏宁
            R.id.tv_search_result_handpick -> {
                // Each platform label shows the sort buttons its platform supports, drops the
                // adapter, marks only itself as selected and calls autoRefresh, which reaches
                // resetPaging with the new sortType. subSortOrder and the direction flags keep
                // their previous values.
                ll_price_sort.setVisible(true)
                ll_sales_sort.setVisible(true)
                params = null
                sortType = 1
                resetSortColors()
                tv_search_result_handpick.setTextColor(resources.getColor(R.color.colorSort1))
                currentPage = 1
                pr_layout.autoRefresh()
            }
            //京东
            R.id.tv_search_result_jd -> {
                ll_price_sort.setVisible(true)
                ll_sales_sort.setVisible(true)
                params = null
                sortType = 2
                resetSortColors()
                tv_search_result_jd.setTextColor(resources.getColor(R.color.colorSort1))
                currentPage = 1
                pr_layout.autoRefresh()
            }
            //拼多多
            R.id.tv_search_result_pdd -> {
                ll_price_sort.setVisible(false)
                ll_sales_sort.setVisible(false)
                params = null
                sortType = 3
                resetSortColors()
                tv_search_result_pdd.setTextColor(resources.getColor(R.color.colorSort1))
                currentPage = 1
                pr_layout.autoRefresh()
            }
            //唯品会,价格正序，倒序
            R.id.tv_search_result_wph -> {
                ll_sales_sort.setVisible(false)
                ll_price_sort.setVisible(true)
                params = null
                sortType = 4
                resetSortColors()
                tv_search_result_wph.setTextColor(resources.getColor(R.color.colorSort1))
                currentPage = 1
                pr_layout.autoRefresh()
            }
            //苏宁
            R.id.tv_search_result_sn -> {
                ll_price_sort.setVisible(false)
                ll_sales_sort.setVisible(false)
                params = null
                sortType = 5
                resetSortColors()
                tv_search_result_sn.setTextColor(resources.getColor(R.color.colorSort1))
                currentPage = 1
                pr_layout.autoRefresh()
            }
            // Opens a new result page for the box text on the current platform. Unlike the Enter
            // key, this path does not check for empty text or emoji and does not save history.
            R.id.btn_search_result -> {
                val keyUserBundle = Bundle()
                keyUserBundle.putInt("type", sortType)
                keyUserBundle.putString("keywords", edit_text_search.text.toString())
                val fsrFragment = newInstance(keyUserBundle)
                RxBus.getInstance().post(StartBrotherEvent(fsrFragment))
            }
            // Clearing the box also fires the text watcher, whose empty branch hides the prompt
            // panel and this button as well.
            R.id.iv_delete_result -> {
                edit_text_search.setText("")
                iv_delete_result.setVisible(false)
            }
        }
    }

    companion object {
        /**
         * The bundle must carry type (platform 1 to 5) and keywords, which initView reads.
         */
        fun newInstance(args: Bundle): FreeSearchResultFragment {
            val fragment = FreeSearchResultFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns a SearchViewModel, and the casts of viewModel throughout this class rely on that.
     */
    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    protected fun createPresenter(): SearchViewModel {
        return SearchViewModel(context)
    }
    //将所有类目标签恢复为未选中颜色
    fun resetSortColors() {
        tv_search_result_handpick.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_result_jd.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_result_pdd.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_result_wph.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_result_sn.setTextColor(resources.getColor(R.color.colorSort2))
    }
    private fun bindSearchInput() {
        edit_text_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchKey = s.toString()
                // Text over 9 characters returns early: no prompt request is made and the panels
                // stay as they were. Typing a tenth character therefore leaves the last prompts on
                // screen.
                if (searchKey.length > 9) {
                    return
                }
                // Non-empty text swaps the result area for the prompt panel and asks for prompts.
                // Empty text swaps back and hides the delete button.
                if (!TextUtils.isEmpty(searchKey)) {
                    ll_search_doing_result.setVisible(true)
                    iv_delete_result.setVisible(true)
                    ll_search_result.setVisible(false)
                    (viewModel as SearchViewModel?)?.fetchSearchPrompts(searchKey)
                } else {
                    ll_search_doing_result.setVisible(false)
                    iv_delete_result.setVisible(false)
                    ll_search_result.setVisible(true)
                }
            }
        })
        // Handles only an Enter key-down. A null event returns false, so the default editor action
        // handling runs.
        edit_text_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (event != null) {
                if (KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                    if (KeyboardUtils.isSoftInputShowing(activity)) {
                        KeyboardUtils.hideSoftInput(activity)
                    }
                    // Empty text, or text with emoji, is consumed after the keyboard is hidden.
                    // Otherwise the keyword is saved to history, a new result page is posted and
                    // the box is cleared, which also hides the prompt panel.
                    if (!TextUtils.isEmpty(edit_text_search.getText().toString()) && !containsEmoji(edit_text_search.getText().toString())) {
                        if (!TextUtils.isEmpty(edit_text_search.getText().toString())) {
                            SearchHistoryStore.getInstance(activity).saveSearchHistory(edit_text_search.getText().toString())
                        }
                        val keyUserBundle = Bundle()
                        keyUserBundle.putInt("type", sortType)
                        keyUserBundle.putString("keywords", edit_text_search.text.toString())
                        val fsrFragment = newInstance(keyUserBundle)
                        RxBus.getInstance().post(StartBrotherEvent(fsrFragment))
                        edit_text_search.setText("")
                        return@OnEditorActionListener true
                    }
                    return@OnEditorActionListener true
                } else {
                    return@OnEditorActionListener false
                }
            } else {
                return@OnEditorActionListener false
            }
        })
    }
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Observers are attached once the view model exists. Four streams are watched: result
        // pages, prompts, an object value and a string message.
        observeData((viewModel as SearchViewModel?)?.searchResult, object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            public override fun accept(response: MultiPageEntity<GoodsByCategoryEntity>) {
                // The pull-refresh indicator is stopped only when hasNetworkResult reports true.
                // The data is handled either way.
                if (hasNetworkResult((viewModel as SearchViewModel?)?.searchResult)) {
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(response)
            }
        })
        observeData((viewModel as SearchViewModel?)?.promptResult, object : ValueListener<List<SearchPromptingEntity>> {
            public override fun accept(result: List<SearchPromptingEntity>) {
                // Refilled in place rather than replaced, so initPromptList receives the same list
                // object on every call.
                searchPrompts.clear()
                searchPrompts.addAll(result)
                initPromptList(searchPrompts)
            }
        })
        observeData((viewModel as SearchViewModel?)?.objectValue, object : ValueListener<Any> {
            public override fun accept(response: Any) {
                // Closes the loading dialog and redraws the current list.
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        observeData((viewModel as SearchViewModel?)?.stringValue, object : ValueListener<String> {
            // Shows the string as a message: it closes loading, stops the refresh indicator,
            // switches the load-more footer through showFailedFooter and toasts the text.
            public override fun accept(response: String) {
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, response)
            }
        })
    }
}
