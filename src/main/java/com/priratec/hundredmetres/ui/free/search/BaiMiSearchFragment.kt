/*
 * Runs a search screen that suggests prompts as the user types, and shows hot keywords, saved
 * history chips and a two-column grid of recommended goods when the box is idle.
 * onViewModelCreated observes the presenter holders. Each observer refills a field list in place
 * and passes it to an update method, which builds the RecyclerView adapter on the first data and
 * afterwards only notifies it. Prompt, hot-keyword, history, Enter-key and search-button searches
 * all post a StartBrotherEvent with a BaiMiSearchResultFragment carrying searchType and the
 * keywords. Goods taps open ShoppingDetailsFragment.
 */
package com.priratec.hundredmetres.ui.free.search

import android.content.Intent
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
import com.cy.cyflowlayoutlibrary.FlowLayoutAdapter
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.adapter.SearchInterfaceAdapter
import com.priratec.hundredmetres.adapter.SearchPromptingAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.SearchInterfaceEntity
import com.priratec.hundredmetres.model.SearchPromptingEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import com.priratec.hundredmetres.ui.free.tutorial.TutorialActivity
import com.priratec.hundredmetres.widget.SearchHistoryStore
import com.priratec.hundredmetres.widget.KeyboardUtils
import kotlinx.android.synthetic.main.fragment_baimi_search.*
import java.util.regex.Pattern

class BaiMiSearchFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {
    private var promptingAdapter: SearchPromptingAdapter? = null
    private var interfaceAdapter: SearchInterfaceAdapter? = null
    private var goodsAdapter: GoodsCouponAdapter? = null

    private var promptingWrapper: EmptyStateAdapter? = null
    private var interfaceWrapper: EmptyStateAdapter? = null
    private var goodsWrapper: EmptyStateAdapter? = null

    private val promptings = ArrayList<SearchPromptingEntity>()
    private val interfaces = ArrayList<SearchInterfaceEntity>()
    private val goods = ArrayList<GoodsByCategoryEntity>()

    /**
     * Platform code sent as "type" with every search and goods tap. initView replaces the default
     * 1 with the "type" argument, and the five tab clicks change it after that.
     */
    private var searchType: Int = 1

    private val pending_keywords = ArrayList<String>()
    /**
     * Non-empty entries copied from SearchHistoryStore, rebuilt from scratch on each
     * loadSearchHistory call.
     */
    private val searchHistory = ArrayList<String>()

    companion object {
        // The Bundle should hold the Int "type" that initView reads; Bundle.getInt yields 0 when
        // the key is absent.
        fun newInstance(args: Bundle): BaiMiSearchFragment {
            val fragment = BaiMiSearchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Receives the promptings field itself. The first call builds the vertical list, its spacing
     * and its click handler; later calls only notify, because the observer has already refilled
     * that same list.
     */
    private fun updatePromptings(promptings: ArrayList<SearchPromptingEntity>) {
        if (promptingAdapter == null) {
            promptingAdapter = SearchPromptingAdapter(activity, promptings, R.layout.item_search_prompting)
            rv_search_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            rv_search_list.addItemDecoration(PromptSpacingDecoration())

            promptingWrapper = EmptyStateAdapter(context, promptingAdapter)
            promptingWrapper?.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_list.adapter = promptingAdapter

            promptingAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // Saving the tapped name and reloading the history flow before the result page
                    // opens means the new chip is already there when the user comes back.
                    SearchHistoryStore.getInstance(activity).saveSearchHistory(promptings[position].name)
                    loadSearchHistory()

                    // Clearing the box fires onTextChanged with an empty string, which hides the
                    // prompt panel and shows the idle page again.
                    edit_text_search.setText("")
                    val bundle = Bundle()
                    bundle.putInt("type", searchType)
                    bundle.putString("keywords", promptings[position].name)
                    RxBus.getInstance().post(StartBrotherEvent(BaiMiSearchResultFragment.newInstance(bundle)))
                }
            })
        } else {
            promptingAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Same build-once-then-notify pattern as updatePromptings, laid out horizontally. The refresh
     * button in onClick nulls interfaceAdapter so the next data takes the build branch again.
     */
    private fun updateInterfaces(interfaces: ArrayList<SearchInterfaceEntity>) {
        if (interfaceAdapter == null) {
            interfaceAdapter = SearchInterfaceAdapter(activity, interfaces, R.layout.item_search_interface)
            rv_search_interface.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rv_search_interface.addItemDecoration(InterfaceSpacingDecoration())

            interfaceWrapper = EmptyStateAdapter(context, interfaceAdapter)
            interfaceWrapper?.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_interface.adapter = interfaceAdapter

            interfaceAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // Unlike a prompt tap, the text in the search box is left as it is here.
                    SearchHistoryStore.getInstance(activity).saveSearchHistory(interfaces[position].keywords)
                    loadSearchHistory()

                    val bundle = Bundle()
                    bundle.putInt("type", searchType)
                    bundle.putString("keywords", interfaces[position].keywords)
                    RxBus.getInstance().post(StartBrotherEvent(BaiMiSearchResultFragment.newInstance(bundle)))
                }
            })
        } else {
            interfaceAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the two-column grid of recommended goods on first data, with nested scrolling turned
     * off for the grid; later calls only notify over the refilled goods field.
     */
    private fun updateGoods(goods: ArrayList<GoodsByCategoryEntity>) {
        if (goodsAdapter == null) {
            goodsAdapter = GoodsCouponAdapter(activity, goods, R.layout.item_goods_by_category_grid)
            rv_search_guess_list.layoutManager = GridLayoutManager(context, 2)
            rv_search_guess_list.isNestedScrollingEnabled = false

            rv_search_guess_list.addItemDecoration(GuessSpacingDecoration())

            goodsWrapper = EmptyStateAdapter(context, goodsAdapter)
            goodsWrapper?.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_guess_list.adapter = goodsAdapter

            goodsAdapter!!.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    // The whole entity travels as a Parcelable next to its separate id, image, cid
                    // and category fields, with status fixed at 1.
                    val bundle = Bundle()
                    bundle.putInt("status", 1)
                    bundle.putInt("type", searchType) //商品类型 1精选好货 2京东 3拼多多 4唯品会 5苏宁
                    bundle.putString("good_image", goods[position].goods_img)
                    bundle.putString("good_id", goods[position].goods_id)
                    bundle.putString("cid", goods[position].cid)
                    bundle.putString("category_name", goods[position].category_name)
                    bundle.putParcelable("goodsDetailsData", goods[position])
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            goodsAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Opens the keyboard and fills the history flow, then wires live prompting on every text
     * change and a search on the Enter key.
     */
    private fun initSearchInput() {
        showSoftInput(edit_text_search)
        loadSearchHistory()
        edit_text_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(str: CharSequence?, p1: Int, p2: Int, p3: Int) {
                var searchStr = str.toString()

                // Text longer than 9 characters neither requests prompts nor switches panels. For
                // example, typing a tenth character keeps the prompt list fetched for the first
                // nine on screen.
                if (str.toString().length > 9) {
                } else {
                    if (!TextUtils.isEmpty(searchStr)) {
                        //满足搜索关键字在9个以内
                        ll_search_doing.setVisible(true)
                        ll_search_page.setVisible(false)
                        (viewModel as SearchPresenter?)?.loadSearchPrompting(searchStr)
                    } else {
                        // An empty box hides the prompt panel and brings back the idle page.
                        ll_search_doing.setVisible(false)
                        ll_search_page.setVisible(true)
                    }
                }
            }
        })

        edit_text_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A null event, as some soft-keyboard actions send, falls through to return false.
                if (event != null) {
                    // Only ACTION_DOWN is handled, so one press starts one search. The press is
                    // still consumed (true) when the text is empty or holds emoji and nothing is
                    // posted.
                    if (KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                        if (KeyboardUtils.isSoftInputShowing(activity)){
                            KeyboardUtils.hideSoftInput(activity)
                        }
                        // Text that matches containsEmoji is neither saved to history nor
                        // searched.
                        if (!TextUtils.isEmpty(edit_text_search.text.toString())&& !containsEmoji(edit_text_search.text.toString())) {
                            val key=edit_text_search.text.toString()
                            if (!TextUtils.isEmpty(key)) {
                                SearchHistoryStore.getInstance(activity).saveSearchHistory(edit_text_search.text.toString())
                            }

                            val bundle=Bundle()
                            bundle.putInt("type",searchType)
                            bundle.putString("keywords",key)
                            RxBus.getInstance().post(StartBrotherEvent(BaiMiSearchResultFragment.newInstance(bundle)))
                            // History is reloaded after posting so the new keyword shows as a chip
                            // on return.
                            loadSearchHistory()
                        }
                        return true
                    }
                }
                return false
            }
        })

    }

    /**
     * Rebuilds the history chips by reading the stored array, dropping empty strings, and giving
     * the flow layout a new adapter over a toList() copy. Later changes to searchHistory therefore
     * do not reach the chips until the next call.
     */
    private fun loadSearchHistory() {
        val store = SearchHistoryStore.getInstance(activity)
        val history = store.searchHistory
        searchHistory.clear()
        for (data in history.asList()) {
            if (data != "") {
                searchHistory.add(data)
            }
        }
        val adapter = object : FlowLayoutAdapter<String>(searchHistory.toList()) {
            // A chip tap posts a search with the current searchType, but unlike the other routes
            // it does not save the keyword to history again.
            override fun onItemClick(position: Int, str: String?) {
                val bundle = Bundle()
                bundle.putInt("type", searchType)
                bundle.putString("keywords", str)
                RxBus.getInstance().post(StartBrotherEvent(BaiMiSearchResultFragment.newInstance(bundle)))
            }

            override fun onBindView(holder: FlowLayoutAdapter.ViewHolder, position: Int, str: String?) {
                holder.setText(R.id.tv_search_interface, str)
            }

            override fun getItemLayoutId(position: Int, str: String?): Int {
                return R.layout.item_search_history
            }
        }

        flow_layout_search.adapter = adapter
    }


    override fun getLayoutId(): Int = R.layout.fragment_baimi_search


    /**
     * Recommended goods are requested on lazy init; they arrive through recommendGoodsHolder2 and
     * its observer, then updateGoods.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)


        (viewModel as SearchPresenter?)?.loadRecommendGoods()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // arguments is dereferenced directly, so the fragment needs arguments set, as newInstance
        // does.
        searchType = arguments.getInt("type")
        initSearchInput()


        iv_title_back1.setOnClickListener(this)
        iv_del_history.setOnClickListener(this)
        btn_search.setOnClickListener(this)
        tv_search_handpick.setOnClickListener(this)
        tv_search_jd.setOnClickListener(this)
        tv_search_pdd.setOnClickListener(this)
        tv_search_wph.setOnClickListener(this)
        tv_search_sn.setOnClickListener(this)
        tv_teach_video.setOnClickListener(this)
        iv_refresh_hot.setOnClickListener(this)
    }

    //匹配常见表情符号区间
    fun containsEmoji(source: String?): Boolean {
        // find() returns true as soon as any one character anywhere in the string falls in one of
        // the listed ranges. For example, a word followed by a single emoji counts as containing
        // emoji.
        return Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]")
                .matcher(source).find()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //返回
            R.id.iv_title_back1 -> {
                pop()
            }
            // Clears the store, then rebuilds the flow so the chips disappear at once.
            R.id.iv_del_history -> {
                val store = SearchHistoryStore.getInstance(activity)
                store.clearSearchHistory()
                loadSearchHistory()
            }
            // Each tab sets its platform code, greys all five tabs through resetTabColors, then
            // highlights itself. The codes match the list noted in updateGoods.
            R.id.tv_search_handpick -> {
                searchType = 1
                resetTabColors()
                tv_search_handpick.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_jd->{
                searchType = 2
                resetTabColors()
                tv_search_jd.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_pdd->{
                searchType = 3
                resetTabColors()
                tv_search_pdd.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_wph->{
                searchType = 4
                resetTabColors()
                tv_search_wph.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_sn->{
                searchType = 5
                resetTabColors()
                tv_search_sn.setTextColor(resources.getColor(R.color.colorSort1))
            }
            // Posts the current text as it stands, without the history save or emoji check that
            // the Enter key path does.
            R.id.btn_search->{
                var bundle=Bundle()
                bundle.putInt("type",searchType)
                bundle.putString("keywords",edit_text_search.text.toString())
                RxBus.getInstance().post(StartBrotherEvent(BaiMiSearchResultFragment.newInstance(bundle)))
            }
            R.id.tv_teach_video->{
                activity.startActivity(Intent(activity, TutorialActivity::class.java))
            }
            R.id.iv_refresh_hot->{
                // Dropping the adapter sends the next searchInterfaceHolder value through the
                // build branch of updateInterfaces, so the refreshed hot list gets a new adapter.
                interfaceAdapter = null
                (viewModel as SearchPresenter?)?.loadSearchInterface()

            }
        }
    }

    /**
     * Registers observers once the presenter exists. Each list observer clears and refills its
     * field before calling the matching update method, so the lists the click handlers index by
     * position stay in step with what is displayed.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as SearchPresenter?)?.searchPromptingHolder, object : ValueListener<List<SearchPromptingEntity>> {
            override fun accept(t: List<SearchPromptingEntity>) {
                promptings.clear()
                promptings.addAll(t)
                updatePromptings(promptings)
            }
        })

        observeData((viewModel as SearchPresenter?)?.searchInterfaceHolder, object : ValueListener<List<SearchInterfaceEntity>> {
            override fun accept(t: List<SearchInterfaceEntity>) {
                interfaces.clear()
                interfaces.addAll(t)
                updateInterfaces(interfaces)
            }
        })

        observeData((viewModel as SearchPresenter?)?.recommendGoodsHolder2, object : ValueListener<List<GoodsByCategoryEntity>> {
            override fun accept(t: List<GoodsByCategoryEntity>) {
                goods.clear()
                goods.addAll(t)
                updateGoods(goods)
            }
        })

        // Both the generic object value and the string message dismiss the loading dialog; only
        // the string is also shown as a toast.
        observeData((viewModel as SearchPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(t: Any) {
                mActivity.dismissLoading()
            }
        })
        observeData((viewModel as SearchPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(t: String) {
                mActivity.dismissLoading()
                ToastUtils.show(context,t)
            }
        })
    }

    /**
     * Sets all five platform tabs to the unselected colour; each tab click then recolours its own
     * tab.
     */
    fun resetTabColors() {
        tv_search_handpick.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_jd.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_pdd.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_wph.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_sn.setTextColor(resources.getColor(R.color.colorSort2))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hands the base class a SearchPresenter, which every (viewModel as SearchPresenter?) cast in
     * this class depends on.
     */
    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    protected fun createPresenter(): SearchPresenter {
        return SearchPresenter(context)
    }

}
