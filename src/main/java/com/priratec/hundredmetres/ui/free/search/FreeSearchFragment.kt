/*
 * A search screen for goods that lets the user type a keyword, pick one of five search type codes,
 * and open a results screen. Typing asks the SearchPresenter for prompt suggestions, and Enter,
 * the search button, a suggestion, a recommended keyword or a history chip all post a
 * StartBrotherEvent carrying a FreeSearchResultFragment with the current type and keyword.
 * Presenter results arrive through observeData callbacks that refill fragment-owned lists in place
 * and hand them to the show* methods, which build each adapter once and afterwards only notify it.
 * The lazy init loads recommended keywords, and that result in turn triggers a goods search whose
 * results fill the two-column guess grid. Search history is read from SearchHistoryStore by
 * loadHistory and shown in a flow layout.
 */
package com.priratec.hundredmetres.ui.free.search

import android.content.Intent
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
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter
import com.priratec.hundredmetres.adapter.SearchInterfaceAdapter
import com.priratec.hundredmetres.adapter.SearchPromptingAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.SearchInterfaceEntity
import com.priratec.hundredmetres.model.SearchPromptingEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import com.priratec.hundredmetres.ui.free.tutorial.TutorialActivity
import com.priratec.hundredmetres.widget.SearchHistoryStore
import com.priratec.hundredmetres.widget.KeyboardUtils
import kotlinx.android.synthetic.main.fragment_free_search.*
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Fragment bound to a SearchPresenter, and the click listener for every tappable view registered
 * in initView.
 */
class FreeSearchFragment : MVVMFragment<SearchPresenter>(), View.OnClickListener {

    /**
     * Built once by showPrompts and kept, so later prompt results only need a notify.
     */
    private var searchPromptAdapter: SearchPromptingAdapter? = null

    private var interfaceAdapter: SearchInterfaceAdapter? = null

    private var guessAdapter: GoodsByCategoryAdapter? = null

    private var promptEmptyWrapper: EmptyStateAdapter? = null

    private var interfaceEmptyWrapper: EmptyStateAdapter? = null

    private var guessEmptyWrapper: EmptyStateAdapter? = null

    /**
     * This same list instance is handed to the prompt adapter, so observers must clear and refill
     * it rather than replace it, or the adapter would keep showing the old data.
     */
    private val searchPrompts: ArrayList<SearchPromptingEntity> = ArrayList()

    private val searchInterfaces: ArrayList<SearchInterfaceEntity> = ArrayList()//推荐搜索

    private val guessGoods: ArrayList<GoodsByCategoryEntity> = ArrayList()//猜你喜欢

    //搜索的类型：手选热搜（1），京东（2），拼多多（3），唯品会（4），苏宁（5）
    private var searchType: Int = 1

    private val searchKeywords: ArrayList<String> = ArrayList()

    /**
     * Non-empty history keywords in reversed store order, rebuilt by loadHistory; its first
     * distinct entry also picks the keyword for the guess-grid search.
     */
    private val keywordBuffer: ArrayList<String> = ArrayList()

    /**
     * Sets each item's bottom offset to dp2px(0); the prompt and guess decorations below do the
     * same.
     */
    private class InterfaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?
        ) {
            outRect.bottom = DensityUtil.dp2px( 0)
        }
    }

    private class PromptItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?
        ) {
            outRect.bottom = DensityUtil.dp2px( 0)

        }
    }

    private class GuessItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?
        ) {
            outRect.bottom = DensityUtil.dp2px( 0)
        }
    }

    /**
     * On the first call it sets a vertical list, a decoration and a click listener on
     * rv_search_list; later calls only notify the adapter, which relies on prompts being the same
     * list that was refilled.
     */
    private fun showPrompts(prompts: ArrayList<SearchPromptingEntity>) {
        if (searchPromptAdapter == null) {
            searchPromptAdapter = SearchPromptingAdapter(activity, prompts, R.layout.item_search_prompting)
            rv_search_list.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            rv_search_list
                .addItemDecoration(PromptItemDecoration())
            promptEmptyWrapper = EmptyStateAdapter(mContext, searchPromptAdapter!!)
            promptEmptyWrapper!!.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_list.adapter =
                searchPromptAdapter
            // A tapped suggestion is saved to history, the chips are redrawn, and a results screen
            // opens for that suggestion's name.
            searchPromptAdapter!!.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    SearchHistoryStore.getInstance(activity)
                        .saveSearchHistory(prompts[i].name)
                    loadHistory()
                    // Clearing the field fires onTextChanged with empty text, which hides the
                    // loading panel and shows the history page again.
                    edit_text_search.setText("")
                    val bundle = Bundle()
                    bundle.putInt("type", searchType)
                    bundle.putString("keywords", prompts[i].name)
                    RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
                }
            })
        } else {
            searchPromptAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Same build-once pattern as showPrompts, but with a horizontal list for the recommended
     * keywords.
     */
    private fun showInterfaces(interfaces: ArrayList<SearchInterfaceEntity>) {
        if (interfaceAdapter == null) {
            interfaceAdapter = SearchInterfaceAdapter(activity, interfaces, R.layout.item_search_interface)
            rv_search_interface.layoutManager =
                LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            rv_search_interface
                .addItemDecoration(InterfaceItemDecoration())
            interfaceEmptyWrapper = EmptyStateAdapter(mContext, interfaceAdapter!!)
            interfaceEmptyWrapper!!.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_interface.adapter =
                interfaceAdapter
            // Saves and searches the tapped keyword like a suggestion tap, but leaves the text
            // field as it is.
            interfaceAdapter!!.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    SearchHistoryStore.getInstance(activity)
                        .saveSearchHistory(interfaces[i].keywords)
                    loadHistory()
                    val bundle = Bundle()
                    bundle.putInt("type", searchType)
                    bundle.putString("keywords", interfaces[i].keywords)
                    RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
                }
            })
        } else {
            interfaceAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Builds a two-column grid for the guessed goods on the first call, then only notifies the
     * adapter.
     */
    private fun showGuess(list: ArrayList<GoodsByCategoryEntity>) {
        if (guessAdapter == null) {
            guessAdapter =
                GoodsByCategoryAdapter(activity, list, R.layout.item_goods_by_category_grid)
            rv_search_guess_list.layoutManager =
                GridLayoutManager(mContext, 2)
            rv_search_guess_list.isNestedScrollingEnabled =
                false
            rv_search_guess_list
                .addItemDecoration(GuessItemDecoration())
            guessEmptyWrapper = EmptyStateAdapter(mContext, guessAdapter!!)
            guessEmptyWrapper!!.setEmptyView(R.layout.layout_order_empty_view)
            rv_search_guess_list.adapter =
                guessAdapter
            // Opens the goods details screen with status and type fixed at 1, whatever searchType
            // is, and passes the whole entity as a Parcelable together with its id, image, cid and
            // category name.
            guessAdapter!!.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    val bundle = Bundle()
                    bundle.putInt("status", 1)
                    bundle.putInt("type", 1)
                    bundle.putString("good_image", list[i].goods_img)
                    bundle.putString("good_id", list[i].goods_id)//商品的id
                    bundle.putString("cid", list[i].cid)
                    bundle.putString("category_name", list[i].category_name)
                    bundle.putParcelable("goodsDetailsData", list[i])
                    RxBus.getInstance()
                        .post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            guessAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Opens the soft keyboard, draws the history chips and wires the text watcher and the keyboard
     * action handler; initView calls it once.
     */
    private fun setupListeners() {
        showSoftInput(edit_text_search)
        loadHistory()//显示历史
        edit_text_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, so typing "abc" asks for prompts three times, for "a", "ab" and
            // "abc"; each answer refills the prompt list through the observer.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // input longer than 9 characters is ignored
                if (text.length <= 9) {
                    if (!TextUtils.isEmpty(text)) {
                        // show search loading
                        ll_search_doing.setVisible(true)
                        // hide search log page
                        ll_search_page.setVisible(false)
                        iv_delete_empty.setVisible(true)
                        // The answer comes back through searchPromptingHolder, which feeds
                        // showPrompts.
                        viewModel?.loadSearchPrompting(text)
                    } else {
                        // show search log page
                        ll_search_doing.setVisible(false)
                        ll_search_page.setVisible(true)
                        iv_delete_empty.setVisible(true)
                    }
                }
            }
        })

        edit_text_search.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            // Acts only on a non-null Enter key-down event and returns true to consume it; any
            // other action returns false and is left to the default handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (null != event && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
                    if (KeyboardUtils.isSoftInputShowing(activity)) {
                        KeyboardUtils.hideSoftInput(activity)
                    }
                    // Empty text or text with a character matched by containsEmoji still hides the
                    // keyboard and consumes the key, but saves nothing and opens no results
                    // screen.
                    if (!TextUtils.isEmpty(edit_text_search.text.toString()) &&
                        !containsEmoji(edit_text_search.text.toString())
                    ) {
                        val keywords = edit_text_search.text.toString()
                        if (!TextUtils.isEmpty(keywords)) {
                            SearchHistoryStore.getInstance(activity).saveSearchHistory(edit_text_search.text.toString())
                        }
                        val bundle = Bundle()
                        bundle.putInt("type", searchType)
                        bundle.putString("keywords", keywords)
                        RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
                        // Redraws the chips so the keyword just saved shows up.
                        loadHistory()
                    }
                    return true
                }
                return false
            }
        })
    }

    /**
     * Rebuilds keywordBuffer and the chip adapter from the store. For example, a stored ["shoes",
     * "", "bag", "shoes"] is reversed to ["shoes", "bag", "", "shoes"], loses the empty entry, and
     * is shown as the distinct list ["shoes", "bag"].
     */
    private fun loadHistory() {
        val personalCache = SearchHistoryStore.getInstance(activity)
        val buffer = personalCache.getSearchHistory()
        keywordBuffer.clear()
        for (s in buffer.toList().reversed()) {
            if (s != "") {
                keywordBuffer.add(s)
            }
        }
        // A new adapter is built on every call with a distinct copy of the buffer, so later
        // changes to keywordBuffer appear only after another loadHistory.
        val interfaceAdapter = object : com.cy.cyflowlayoutlibrary.FlowLayoutAdapter<String>(keywordBuffer.distinct()) {
            override fun getItemLayoutId(position: Int, data: String?): Int {
                return R.layout.item_search_history
            }

            override fun onBindView(holder: com.cy.cyflowlayoutlibrary.FlowLayoutAdapter.ViewHolder, position: Int, entity: String?) {
                holder.setText(
                        R.id.tv_search_interface,
                        entity
                )
            }

            // A chip tap opens the results screen directly and does not write to history.
            override fun onItemClick(position: Int, entity: String?) {
                val bundle = Bundle()
                bundle.putInt("type", searchType)
                bundle.putString("keywords", entity)
                RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
            }
        }
        flow_layout_search.setAdapter(interfaceAdapter)
    }

    /**
     * The five tab buttons only set searchType for later searches and move the highlight; none of
     * them starts a search.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_title_back -> {
                pop()
            }
            R.id.tv_search_handpick -> {//手选热搜
                searchType = 1
                // Greys all tabs first so that only the tapped tab keeps the highlight color.
                resetTabColors()
                tv_search_handpick.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_jd -> {//京东
                searchType = 2
                resetTabColors()
                tv_search_jd.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_pdd -> {//拼多多
                searchType = 3
                resetTabColors()
                tv_search_pdd.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_wph -> {//唯品会
                searchType = 4
                resetTabColors()
                tv_search_wph.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.tv_search_sn -> {//苏宁
                searchType = 5
                resetTabColors()
                tv_search_sn.setTextColor(resources.getColor(R.color.colorSort1))
            }
            R.id.iv_del_history -> {//清除搜索历史
                // Empties the store, then loadHistory leaves keywordBuffer empty and shows no
                // chips.
                SearchHistoryStore.getInstance(activity).clearSearchHistory()
                loadHistory()
            }
            R.id.tv_teach_video -> {//教学视频
                activity.startActivity(Intent(activity, TutorialActivity::class.java))
            }
            // Posts whatever the field holds, without the empty or emoji check that the keyboard
            // path applies, and saves nothing to history.
            R.id.btn_search -> {//搜索
                val bundle = Bundle()
                bundle.putInt("type", searchType)
                bundle.putString(
                    "keywords",
                    edit_text_search.text.toString()
                )
                RxBus.getInstance().post(StartBrotherEvent(FreeSearchResultFragment.newInstance(bundle)))
            }
            R.id.iv_refresh_hot -> {
                // Dropping the adapter makes the next showInterfaces build a new adapter, layout
                // manager, decoration and click listener instead of just notifying.
                interfaceAdapter = null
                viewModel?.loadSearchInterface()
            }
            R.id.iv_delete_empty -> {
                // Clearing the text makes the watcher show the history page; the delete icon is
                // then hidden here.
                edit_text_search.setText("")
                iv_delete_empty.setVisible(false)
            }
        }
    }

    /**
     * The recommended-keyword load starts here, and its observer then launches the guess-grid
     * search.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        viewModel?.loadSearchInterface()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_search
    }

    /**
     * Compiles the pattern on each call and returns true as soon as any character of source falls
     * in one of the listed ranges, so a single match anywhere blocks the keyboard search.
     */
    fun containsEmoji(source: String): Boolean {
        val pattern: Pattern = Pattern.compile(
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]"
        )
        val emojiMatcher: Matcher = pattern.matcher(source)
        return emojiMatcher.find()
    }

    /**
     * The presenter gets mContext, so mContext must already be set when the base class calls this.
     */
    override fun createViewModel(): SearchPresenter {
        return SearchPresenter(mContext)
    }


    /**
     * Registers one observer per presenter output; each list observer refills a fragment-owned
     * list and redraws its view.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.searchPromptingHolder, object : ValueListener<List<SearchPromptingEntity>> {
            override fun accept(data: List<SearchPromptingEntity>) {
                searchPrompts.clear()
                searchPrompts.addAll(data)
                showPrompts(searchPrompts)
            }
        })

        observeData(viewModel?.searchInterfaceHolder, object : ValueListener<List<SearchInterfaceEntity>> {
            override fun accept(data: List<SearchInterfaceEntity>) {
                searchInterfaces.clear()
                searchInterfaces.addAll(data)
                // The guess-grid search uses the most recent history keyword when there is one,
                // falling back to the first recommended keyword; with neither, no search runs.
                // keywordBuffer is already filled at this point because initView calls loadHistory
                // through setupListeners.
                if (keywordBuffer.distinct().size > 0) {
                    viewModel?.loadSearchList(1, keywordBuffer.distinct()[0], 1)
                } else {
                    if (searchInterfaces.size > 0) {
                        viewModel?.loadSearchList(1, searchInterfaces[0].keywords, 1)
                    }
                }
                showInterfaces(searchInterfaces)
            }
        })

        // Both this holder and searchListHolder2 write into guessGoods, so whichever answers last
        // decides what the grid shows.
        observeData(viewModel?.recommendGoodsHolder2, object : ValueListener<List<GoodsByCategoryEntity>> {
            override fun accept(data: List<GoodsByCategoryEntity>) {
                guessGoods.clear()
                guessGoods.addAll(data)
                showGuess(guessGoods)
            }
        })

        observeData(viewModel?.searchListHolder2, object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(data: MultiPageEntity<GoodsByCategoryEntity>) {
                // The cast requires the page's list to actually be an ArrayList; any other List
                // type throws here.
                val guessListData = data.list as ArrayList<GoodsByCategoryEntity>
                guessGoods.clear()
                guessGoods.addAll(guessListData)
                showGuess(guessGoods)
            }
        })

        // Any object result only ends the loading indicator.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(data: Any) {
                mActivity.dismissLoading()
            }
        })

        // A string result ends the loading indicator and shows the string as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(data: String) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, data)
            }
        })
    }

    companion object {

        /**
         * Callers must pass a Bundle with an int "type", because initView reads it through
         * arguments!!.
         */
        fun newInstance(args: Bundle): FreeSearchFragment {
            val fragment = FreeSearchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Highlights the tab matching the incoming type, then wires the listeners. A missing "type"
     * reads as 0, which leaves no tab highlighted and puts 0 into later searches.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        searchType = arguments!!.getInt("type")
        when (searchType) {
            1 -> tv_search_handpick.setTextColor(resources.getColor(R.color.colorSort1))
            2 -> tv_search_jd.setTextColor(resources.getColor(R.color.colorSort1))
            3 -> tv_search_pdd.setTextColor(resources.getColor(R.color.colorSort1))
            4 -> tv_search_wph.setTextColor(resources.getColor(R.color.colorSort1))
            5 -> tv_search_sn.setTextColor(resources.getColor(R.color.colorSort1))
        }
        setupListeners()
        iv_title_back.setOnClickListener(this)
        tv_search_handpick.setOnClickListener(this)
        tv_search_jd.setOnClickListener(this)
        tv_search_pdd.setOnClickListener(this)
        tv_search_wph.setOnClickListener(this)
        tv_search_sn.setOnClickListener(this)
        iv_del_history.setOnClickListener(this)
        tv_teach_video.setOnClickListener(this)
        btn_search.setOnClickListener(this)
        iv_refresh_hot.setOnClickListener(this)
        iv_delete_empty.setOnClickListener(this)
    }

    /**
     * Sets all five tab labels to the unselected color; the caller then highlights the chosen one.
     */
    fun resetTabColors() {
        tv_search_handpick.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_jd.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_pdd.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_wph.setTextColor(resources.getColor(R.color.colorSort2))
        tv_search_sn.setTextColor(resources.getColor(R.color.colorSort2))
    }
}
