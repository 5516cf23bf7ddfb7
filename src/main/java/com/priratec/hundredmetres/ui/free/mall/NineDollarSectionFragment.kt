/*
 * Shows a paged goods list split into four tabs, each mapped to a sectionType from 1 to 4. A tab
 * click clears the adapter, sets the type, returns to page 1, recolors the tabs and starts a pull
 * refresh. The refresh listener runs resetPaging, which asks MallPresenter for that type and page.
 * LiveData observers in onViewModelCreated pass goods pages to handleMultiPageData, and
 * onListLoaded builds the adapter chain on first use. A string result is treated as a failure.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter5
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity

import java.util.ArrayList

class NineDollarSectionFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter5>(), View.OnClickListener {
    /**
     * The four tab branches follow the same steps and differ only in sectionType and the TextView
     * that is highlighted; an unmatched id or a null view does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_jingxuan -> {
                // Clearing params makes the next onListLoaded build a fresh adapter and click
                // listener around the newly loaded list instead of only notifying the old one.
                params = null
                sectionType = 1
                currentPage = 1
                // Colors are reset before the chosen tab gets colorSort1; reversing the two steps
                // would leave every tab in colorSort2.
                resetTabColors()
                requireView().findViewById<TextView>(ViewIds.id.tv_jingxuan).setTextColor(activity.resources.getColor(R.color.colorSort1))
                // Nothing here loads directly; the refresh listener set in initView calls
                // resetPaging, which reads the sectionType just set.
                requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).autoRefresh()


            }
            R.id.tv_five_dollor -> {
                params = null
                sectionType = 2
                currentPage = 1
                resetTabColors()
                requireView().findViewById<TextView>(ViewIds.id.tv_five_dollor).setTextColor(activity.resources.getColor(R.color.colorSort1))
                requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).autoRefresh()

            }
            R.id.tv_nine_dollor -> {
                params = null
                sectionType = 3
                currentPage = 1
                resetTabColors()
                requireView().findViewById<TextView>(ViewIds.id.tv_nine_dollor).setTextColor(activity.resources.getColor(R.color.colorSort1))
                requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).autoRefresh()

            }
            R.id.tv_nineteen_dollor -> {
                params = null
                sectionType = 4
                currentPage = 1
                resetTabColors()
                requireView().findViewById<TextView>(ViewIds.id.tv_nineteen_dollor).setTextColor(activity.resources.getColor(R.color.colorSort1))
                requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).autoRefresh()

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * sectionType still holds its default of 1, matching the first tab, when this first refresh
     * starts.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).autoRefresh()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_nine_dollor_section
    }

    /**
     * With params null it builds the whole adapter stack. Otherwise it only notifies
     * loadMoreAdapter and ignores theGoodsDatas, so new rows appear only if the existing adapter
     * already holds that same list.
     */
    override fun onListLoaded(theGoodsDatas: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            params = GoodsByCategoryAdapter5(activity, theGoodsDatas, R.layout.item_goods_by_category_list)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_goods_nine_dollor).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // The RecyclerView is kept across tab switches while params is rebuilt, so this check
            // stops another SectionItemDecoration from being added on each rebuild.
            if (requireView().findViewById<RecyclerView>(ViewIds.id.rv_goods_nine_dollor).itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(ViewIds.id.rv_goods_nine_dollor).addItemDecoration(SectionItemDecoration())
            }
            // The goods adapter is wrapped in an EmptyStateAdapter that fills the empty layout's
            // title. That adapter is wrapped in turn in the load-more adapter, which the
            // RecyclerView shows.
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmpty.text = "暂无数据"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) })
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_goods_nine_dollor).adapter = loadMoreAdapter
            (params as GoodsByCategoryAdapter5?)?.setOnItemClickListener(com.priratec.hundredmetres.ui.free.mall.GoodsClickListener(theGoodsDatas))
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(): NineDollarSectionFragment {
            val args = Bundle()
            val fragment = NineDollarSectionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Wires the back arrow to pop(), all four tabs to onClick and pull-to-refresh to resetPaging,
     * so every refresh takes the same load path.
     */
    override fun initView(savedInstanceState: Bundle?) {
        this.setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftLayoutClickListener { pop() }
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar).setTitle("9.9包邮")
        requireView().findViewById<TextView>(ViewIds.id.tv_jingxuan).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.id.tv_five_dollor).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.id.tv_nine_dollor).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.id.tv_nineteen_dollor).setOnClickListener(this)

        requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    /**
     * super runs first, then MallPresenter is asked for the current sectionType and currentPage; a
     * null viewModel skips the request.
     */
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as MallPresenter?)?.loadEachMallGoods(sectionType, currentPage)
    }

    /**
     * Makes the same request as resetPaging, after super.loadNextPage, so it uses whatever
     * currentPage that call leaves.
     */
    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as MallPresenter?)?.loadEachMallGoods(sectionType, currentPage)
    }

    /**
     * Always a MallPresenter, which is why the MallPresenter casts in this class succeed.
     */
    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The refresh indicator is stopped here only when hasNetworkResult is true. The data is
        // passed to handleMultiPageData in every case.
        observeData(
            (viewModel as MallPresenter?)?.getEachMallGoodsLiveData(),
            object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
                override fun accept(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                    if (hasNetworkResult((viewModel as MallPresenter?)?.getEachMallGoodsLiveData())) {
                        requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).finishRefresh()
                    }
                    handleMultiPageData(data)
                }
            })
        // Any objectValue emission dismisses the activity's loading indicator and redraws the
        // list.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any?> {
            override fun accept(`object`: Any?) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // A stringValue emission is handled as a failure: loading and refresh stop, the load-more
        // footer shows failure and the string is shown in a toast.
        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String?> {
            override fun accept(string: String?) {
                mActivity.dismissLoading()
                requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_nine_layout).finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, string)
            }
        })
    }

    protected fun createPresenter(): MallPresenter {
        return MallPresenter(context)
    }

    /**
     * Tab selector passed to loadEachMallGoods; in onClick, values 1 to 4 match tv_jingxuan,
     * tv_five_dollor, tv_nine_dollor and tv_nineteen_dollor.
     */
    private var sectionType = 1
    /**
     * Sets all four tabs to colorSort2; onClick then marks the chosen tab with colorSort1.
     */
    fun resetTabColors() {
        requireView().findViewById<TextView>(ViewIds.id.tv_jingxuan).setTextColor(resources.getColor(R.color.colorSort2))
        requireView().findViewById<TextView>(ViewIds.id.tv_five_dollor).setTextColor(resources.getColor(R.color.colorSort2))
        requireView().findViewById<TextView>(ViewIds.id.tv_nine_dollor).setTextColor(resources.getColor(R.color.colorSort2))
        requireView().findViewById<TextView>(ViewIds.id.tv_nineteen_dollor).setTextColor(resources.getColor(R.color.colorSort2))
    }

}
