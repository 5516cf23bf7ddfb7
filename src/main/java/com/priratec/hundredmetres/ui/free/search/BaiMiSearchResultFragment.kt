/*
 * Shows paged search results for the keywords passed in the arguments, with sort headers, a
 * list/grid switch and a live prompt panel for new input. Pull-to-refresh, the sort headers and
 * the view switch each call resetPaging, which asks SearchViewModel.searchBaiMi for currentPage
 * with the current sortMode and keywords; loadNextPage makes the same request for later pages.
 * Results come back through the observers registered in onViewModelCreated, and onListLoaded
 * builds the adapter chain when params is null and otherwise only notifies it. Typing fetches
 * prompts into the shared prompts list, and picking a prompt, pressing Enter or tapping the search
 * button posts a StartBrotherEvent on RxBus that opens FreeSearchResultFragment.
 */
package com.priratec.hundredmetres.ui.free.search

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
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
import kotlinx.android.synthetic.main.fragment_baimi_search_result.*
import java.util.regex.Pattern

class BaiMiSearchResultFragment : BaseListFragment<SearchViewModel, GoodsByCategoryEntity, GoodsCouponAdapter>(), View.OnClickListener {

    companion object Factory {
        /**
         * The args should carry an Int under "type" and a String under "keywords", because
         * initView reads both keys from the arguments.
         */
        fun newInstance(args: Bundle): BaiMiSearchResultFragment {
            val fragment = BaiMiSearchResultFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * 1 selects the two-column grid with the grid item layout, and any other value selects the
     * single-column list; rl_switch_view toggles between 0 and 1.
     */
    private var viewType = 0
    private var keywords: String? = null
    private var promptAdapter: SearchPromptingAdapter? = null
    private var wrapperAdapter: EmptyStateAdapter? = null
    /**
     * Overwritten from the "type" argument in initView; it decides whether the sort bar is shown
     * and is passed on in every bundle this screen sends.
     */
    private var searchType: Int = 1
    /**
     * Request sort code: 1 for comprehensive, 2 or 3 for price, and 4 or 5 for sales. For each
     * header, the first value goes with the up_sort icon and the second with down_sort.
     */
    private var sortMode = 1
    /**
     * These two flags pick which code the next click on the price or sales header sends. Clicking
     * one header clears the other header's flag, so that header starts again at its up value.
     */
    private var priceDescending: Boolean = false
    private var salesDescending: Boolean = false
    /**
     * The same ArrayList instance is handed to SearchPromptingAdapter once and is then refilled in
     * place. Because of this, a plain notifyDataSetChanged in showPrompts is enough to show new
     * prompts.
     */
    private var prompts: ArrayList<SearchPromptingEntity> = ArrayList()

    /**
     * Used on the prompt list. It sets the bottom offset of each row to DensityUtil.dp2px(0).
     */
    internal class ListSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    /**
     * Used on the result list. Like the prompt decoration, it sets the bottom offset to
     * DensityUtil.dp2px(0).
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Reads searchType, which initView sets from the arguments. Type 1 shows the sort bar and
        // types 2 and 3 hide it; any other value leaves the bar as the layout defines it.
        when (searchType) {
            1 -> ll_search_sort.setVisible(true)
            2 -> ll_search_sort.setVisible(false)
            3 -> ll_search_sort.setVisible(false)
        }

        // Starts the first load. The refresh listener set in initView reacts by calling
        // resetPaging, which sends the first search request.
        pr_baimi_layout.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_baimi_search_result

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        btn_fab.setShadow(false)

        // The arguments bundle is read without a null check, so this fragment expects to be
        // created through newInstance.
        searchType = arguments.getInt("type")
        keywords = arguments.getString("keywords")
        // Setting the text here also triggers the TextWatcher only if bindListeners has already
        // run. It is called below, so the initial keywords do not fetch prompts.
        edit_text_search.setText(keywords)

        pr_baimi_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })

        tv_comprehensive_sort.setOnClickListener(this)
        ll_price_sort.setOnClickListener(this)
        ll_sales_sort.setOnClickListener(this)
        rl_switch_view.setOnClickListener(this)
        rl_search_finish.setOnClickListener(this)
        btn_fab.setOnClickListener(this)
        btn_search_result.setOnClickListener(this)

        bindListeners()
    }

    override fun resetPaging() {
        super.resetPaging()
        // The base reset runs first, so the request uses the currentPage value it leaves. The
        // viewModel call is skipped silently while viewModel is null.
        viewModel?.searchBaiMi(sortMode, keywords, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        viewModel?.searchBaiMi(sortMode, keywords, currentPage)
    }

    /**
     * Also reached through createPresenter, which builds a new SearchViewModel on the fragment
     * context.
     */
    override fun createViewModel(): SearchViewModel = createPresenter()

    protected fun createPresenter() = SearchViewModel(mContext)

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(viewModel?.baiMiResult, object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh indicator is stopped here only when hasNetworkResult reports true for
                // the result.
                if (hasNetworkResult(viewModel?.baiMiResult)) pr_baimi_layout.finishRefresh()
                // Passes the page entity to the base class's multi-page handling.
                handleMultiPageData(entity)
            }
        })
        observeData(viewModel?.promptResult, object : ValueListener<List<SearchPromptingEntity>> {
            override fun accept(t: List<SearchPromptingEntity>) {
                // Clears and refills in place instead of replacing the field, so the adapter
                // created in showPrompts keeps pointing at the current prompts.
                prompts.clear()
                prompts.addAll(t)
                showPrompts(prompts)
            }
        })
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(t: Any) {
                // This observer stops the loading indicator and redraws the current list without
                // sending a new request.
                mActivity.dismissLoading()

                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        // A String value on stringValue is treated as an error message. The observer stops the
        // refresh, puts the failed footer on the load-more adapter and shows the text as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(t: String) {
                mActivity.dismissLoading()

                pr_baimi_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, t)
            }
        })
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // Null means no adapter chain has been built yet, or a comprehensive-sort or view-switch
        // click cleared it. A new chain is then built: GoodsCouponAdapter, wrapped in
        // EmptyStateAdapter, wrapped in the load-more adapter that the RecyclerView shows. A
        // non-null value only triggers a redraw.
        if (params == null) {
            params = GoodsCouponAdapter(activity, list, when (viewType) {
                1 -> R.layout.item_goods_by_category_grid
                else -> R.layout.item_various_module_list
            })

            // The layout manager must match the item layout picked from viewType just above, or
            // grid items would be laid out in a single column.
            if (viewType == 1) rv_baimi_by_search.layoutManager = GridLayoutManager(mContext, 2)
            else rv_baimi_by_search.layoutManager = LinearLayoutManager(mContext)

            rv_baimi_by_search.addItemDecoration(ItemSpacingDecoration())
            rv_baimi_by_search.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView!!.layoutManager
                    // The cast works for both layouts because GridLayoutManager extends
                    // LinearLayoutManager.
                    layoutManager as LinearLayoutManager
                    // Once the last visible position passes 8 (for example, position 9, the tenth
                    // item), the scroll-to-top button appears. Scrolling back to position 8 or
                    // below hides it again.
                    if (layoutManager.findLastVisibleItemPosition() > 8) btn_fab.show()
                    else btn_fab.hide()
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })

            val wrapper = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<BaseViewHolder>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    // This text replaces the title on the empty view that setEmptyView below
                    // selects.
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            wrapper.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(wrapper)
            rv_baimi_by_search.adapter = loadMoreAdapter

            (params as GoodsCouponAdapter?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Reads from the list passed when this adapter was created. It opens
                    // ShoppingDetailsFragment with that item's ids, image, category and the whole
                    // entity as a Parcelable, with status 1 and the current searchType.
                    val bundle = Bundle()
                    bundle.putInt("status", 1)
                    bundle.putInt("type", searchType)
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
     * 绑定View的属性监听器
     */
    private fun bindListeners() {
        edit_text_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only text of 9 characters or fewer is handled. Longer input leaves both panels
                // as they are and fetches no prompts. Non-empty text shows the prompt panel and
                // requests prompts for it; empty text switches back to the result panel.
                if (s.toString().length <= 9) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        ll_search_doing_result.setVisible(true)
                        ll_search_result.setVisible(false)
                        viewModel?.fetchSearchPrompts(s.toString())
                    } else {
                        ll_search_doing_result.setVisible(false)
                        ll_search_result.setVisible(true)
                    }
                }
            }

        })

        edit_text_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only a non-null key event for Enter with ACTION_DOWN is consumed (returns true).
                // Editor actions without an event, and other keys, return false and fall through
                // to default handling.
                return if (null != event && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
                    if (KeyboardUtils.isSoftInputShowing(activity)) KeyboardUtils.hideSoftInput(activity)
                    // Empty text or text that matches hasEmoji still consumes the key and hides
                    // the keyboard, but it saves no history and opens no screen.
                    if (!TextUtils.isEmpty(edit_text_search.text.toString()) && !hasEmoji(edit_text_search.text.toString())) {
                        if (!TextUtils.isEmpty(edit_text_search.text.toString())) {
                            SearchHistoryStore.getInstance(activity).saveSearchHistory(edit_text_search.text.toString())
                        }

                        val bundle = Bundle()
                        bundle.putInt("type", searchType)
                        bundle.putString("keywords", edit_text_search.text.toString())

                        RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
                        // Clearing the field runs the TextWatcher with empty text, which switches
                        // back to the result panel.
                        edit_text_search.setText("")
                    }

                    true
                } else false
            }
        })

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_comprehensive_sort -> {
                // Clearing params makes the next onListLoaded build a fresh adapter. The price and
                // sales branches keep the existing adapter.
                params = null
                sortMode = 1
                priceDescending = false
                salesDescending = false

                tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort1))
                lv_price_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                lv_sales_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                // Sort clicks request the first page through resetPaging.
                resetPaging()
            }
            R.id.ll_price_sort -> {
                salesDescending = false
                // Worked example from a fresh state: the first price click sends sortMode 2 with
                // the up icon and sets priceDescending to true; the second click sends 3 with the
                // down icon and sets it back to false.
                if (priceDescending) {
                    sortMode = 3

                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.down_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    resetPaging()
                } else {
                    sortMode = 2

                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.up_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    resetPaging()
                }
                priceDescending = !priceDescending
            }
            R.id.ll_sales_sort -> {
                priceDescending = false
                // Works the same as the price header: sortMode 4 with the up icon, then 5 with the
                // down icon on the next click.
                if (salesDescending) {
                    sortMode = 5

                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.down_sort)
                    resetPaging()
                } else {
                    sortMode = 4

                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    lv_sales_sort.background = activity.resources.getDrawable(R.drawable.up_sort)
                    resetPaging()
                }
                salesDescending = !salesDescending
            }
            R.id.rl_switch_view -> {
                // The adapter chain must be rebuilt, because the item layout and layout manager
                // are fixed when onListLoaded creates them.
                params = null

                if (viewType == 0) {
                    viewType = 1
                    iv_switch_view.background = activity.resources.getDrawable(R.drawable.list_change)
                } else {
                    viewType = 0
                    iv_switch_view.background = activity.resources.getDrawable(R.drawable.home_class)
                }
                resetPaging()
            }
            R.id.rl_search_finish -> pop()

            R.id.btn_fab -> rv_baimi_by_search.scrollToPosition(0)
            // Unlike Enter, this sends whatever text the field holds. It skips the empty and
            // hasEmoji checks, saves no history and does not clear the field.
            R.id.btn_search_result -> {
                val bundle = Bundle()
                bundle.putInt("type", searchType)
                bundle.putString("keywords", edit_text_search.text.toString())

                RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
            }
        }
    }

    fun hasEmoji(content: String?): Boolean {
        // The pattern is compiled again on every call. find returns true as soon as any substring
        // of content matches one of the three character ranges.
        val pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]")
        val matcher = pattern.matcher(content)
        return matcher.find()
    }

    /**
     * 显示搜索提示
     */
    private fun showPrompts(list: ArrayList<SearchPromptingEntity>) {
        // The adapter is created once over the shared prompts list, and later calls only notify
        // it. The RecyclerView is given promptAdapter directly, not wrapperAdapter.
        if (promptAdapter == null) {
            promptAdapter = SearchPromptingAdapter(activity, list, R.layout.item_search_prompting)

            rv_search_list_result.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            rv_search_list_result.addItemDecoration(ListSpacingDecoration())
            wrapperAdapter = EmptyStateAdapter(mContext, promptAdapter)
            wrapperAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_list_result.adapter = promptAdapter

            promptAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The field is cleared before navigating, which switches the panels back
                    // through the TextWatcher. The keyword sent is the name of the tapped prompt.
                    edit_text_search.setText("")

                    val bundle = Bundle()
                    bundle.putInt("type", searchType)
                    bundle.putString("keywords", list[position].name)

                    RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
                }
            })
        } else promptAdapter?.notifyDataSetChanged()
    }

    /**
     * Only delegates to the base class; no listeners or adapters are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
