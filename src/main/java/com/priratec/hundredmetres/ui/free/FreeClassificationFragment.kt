/*
 * Shows a two-pane category browser: a vertical list of top-level categories beside a three-column
 * grid of goods categories for the selected one. The presenter loads top categories on first lazy
 * init. When that list arrives, the first entry's cid triggers a goods load, and tapping another
 * category sets selectedPosition and reloads goods. Both lists are fragment-owned ArrayLists that
 * are cleared and refilled in place, so adapters built once see new data after a notify. Tapping a
 * goods cell posts a GoodsByCategoryFragment on RxBus, and each presenter object or string
 * emission dismisses the loading indicator.
 */
package com.priratec.hundredmetres.ui.free

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.MarketCategoryAdapter2
import com.priratec.hundredmetres.adapter.MarketCategoryAdapter3
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import kotlinx.android.synthetic.main.fragment_free_classification.*

class FreeClassificationFragment : MVVMFragment<MarketCategoryPresenter>(), View.OnClickListener {

    private var classificationAdapter: MarketCategoryAdapter3? = null
    // Index of the highlighted category row; it starts at 0 to match the first category, whose
    // goods are loaded automatically, and is not reset when the category list arrives again.
    private var selectedPosition: Int = 0
    private var goodsAdapter: MarketCategoryAdapter2? = null
    private var loadingAdapter: EmptyStateAdapter? = null

    // Handed by reference to the classification adapter, so it is mutated with clear and addAll
    // and never reassigned.
    private val classificationList = ArrayList<MarketCategoryEntity>()

    private val goodsList = ArrayList<MarketCategoryEntity>()

    companion object {

        fun newInstance(): FreeClassificationFragment {
            // The fragment gets an empty Bundle as arguments and reads none of them in this class.
            val bundle = Bundle()
            val freeClassificationFragment = FreeClassificationFragment()
            freeClassificationFragment.arguments = bundle
            return freeClassificationFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_classification
    }

    protected fun createPresenter(): MarketCategoryPresenter {
        return MarketCategoryPresenter(context)
    }

    // The presenter doubles as the view model, so the LiveData observed in onViewModelCreated
    // comes from the object built by createPresenter.
    override fun createViewModel(): MarketCategoryPresenter? {
        return createPresenter()
    }

    override fun initView(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_free_classification_finish.setOnClickListener(this)
    }

    /**
     * 点击监听
     *
     * @param view  控件
     */
    override fun onClick(view: View?) {
        // Only the finish icon is handled; it pops this fragment, and any other view id is
        // ignored.
        when (view?.id) {
            R.id.iv_free_classification_finish -> {
                pop()
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        // Top-level categories are requested with argument 0 only when the fragment first becomes
        // visible, not when its view is created.
        viewModel?.loadMarketCategory(0)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getMarketCategoryLiveData(), object : ValueListener<List<MarketCategoryEntity>> {
            override fun accept(dataList: List<MarketCategoryEntity>) {
                classificationList.clear()
                classificationList.addAll(dataList)
                initClassificationAdapter(classificationList)
                // On an empty result no goods request is made, so the grid keeps whatever it
                // showed before.
                if (classificationList.size > 0) {
                    // Loads goods for index 0, which matches the default selectedPosition
                    // highlight.
                    viewModel?.loadGoodsCategory(classificationList[0].cid)
                }
            }
        })
        observeData(viewModel?.getGoodsCategoryLiveData(), object : ValueListener<List<MarketCategoryEntity>> {
            override fun accept(dataList: List<MarketCategoryEntity>) {
                goodsList.clear()
                goodsList.addAll(dataList)
                initGoodsAdapter(goodsList)
            }
        })
        // An emission here only closes the activity's loading indicator; a stringValue emission
        // also shows its text as a toast.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(obj: Any) {
                mActivity.dismissLoading()
            }
        })
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(obj: String) {
                mActivity.dismissLoading()
                ToastUtils.show(context, obj)
            }
        })
    }

    /**
     * 初始化分类列表
     *
     * @param list 数据
     */
    private fun initClassificationAdapter(list: ArrayList<MarketCategoryEntity>) {
        if (classificationAdapter == null) {

            classificationAdapter = MarketCategoryAdapter3(activity, list, R.layout.item_free_classification)

            rv_classification_list.layoutManager = LinearLayoutManager(context)
            rv_classification_list.addItemDecoration(ClassificationSpacingDecoration())
            rv_classification_list.adapter = classificationAdapter
            classificationAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    selectedPosition = position
                    // Rebinding every row lets the highlight listener recolour both the previous
                    // and the new selection.
                    classificationAdapter?.notifyDataSetChanged()
                    // Clearing the reference makes the next initGoodsAdapter call build a new
                    // adapter and EmptyStateAdapter wrapper instead of notifying the existing one.
                    goodsAdapter = null
                    viewModel?.loadGoodsCategory(classificationList[position].cid)
                }
            })
        } else {
            // The backing list was already refilled in place, so a notify is enough to show the
            // new categories.
            classificationAdapter?.notifyDataSetChanged()
        }

        // highlights the selected category row
        classificationAdapter?.setListener(object : MarketCategoryAdapter3.CategoryItemClickListener {
            // Compares against selectedPosition at the moment of the call, giving white for the
            // selected row and colorE for all others; the listener is replaced on every
            // initClassificationAdapter call.
            override fun onItemClick(holder: BaseViewHolder?, position: Int) {
                val layout = holder?.getView(R.id.rl_chose_select) as RelativeLayout?
                if (selectedPosition == position) {
                    layout?.setBackgroundColor(activity.resources.getColor(R.color.white))
                } else {
                    layout?.setBackgroundColor(activity.resources.getColor(R.color.colorE))
                }
            }
        })


    }

    /**
     * 初始化商品列表
     *
     * @param list 数据
     */
    private fun initGoodsAdapter(list: ArrayList<MarketCategoryEntity>) {
        if (goodsAdapter == null) {

            goodsAdapter = MarketCategoryAdapter2(activity, list, R.layout.item_home_other_free)
            // Three columns, so for example seven goods fill two full rows and one cell of a
            // third.
            rv_goods_category_free.layoutManager = GridLayoutManager(context, 3)
            rv_goods_category_free.addItemDecoration(GoodsSpacingDecoration())
            // goodsAdapter is wrapped so the view_loading_data_empty layout appears when it has no
            // items, with its title text set on each bind.
            loadingAdapter = object : EmptyStateAdapter(context, goodsAdapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            }
            // The RecyclerView is given the wrapper, not goodsAdapter directly.
            rv_goods_category_free.adapter = loadingAdapter
            goodsAdapter?.setMenuClickListener(GoodsCategoryClickListener())
        } else {
            // The wrapper is notified rather than goodsAdapter, so both the empty state and the
            // item cells are recomputed.
            loadingAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 分类列表item间距
     */
    internal class ClassificationSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Sets a bottom offset of dp2px(0) below every category row.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    /**
     * 商品列表item间距
     */
    internal class GoodsSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Sets a bottom offset of dp2px(0) below every goods cell.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    /**
     * 商品列表点击监听
     */
    internal class GoodsCategoryClickListener : MarketCategoryAdapter2.OnMenuClickListener {

        override fun onMenuClick(position: Int, name: String?) {
            val bundle = Bundle()
            // The callback's first argument is stored unchanged under the key "cid", and name
            // under "name", for GoodsByCategoryFragment to receive.
            bundle.putInt("cid", position)
            bundle.putString("name", name)
            // The new fragment is not started here; it is wrapped in a StartBrotherEvent and
            // posted on the RxBus singleton.
            RxBus.getInstance().post(StartBrotherEvent(GoodsByCategoryFragment.newInstance(bundle)))
        }
    }

}
