/*
 * Shows half-price goods in a RecyclerView, driven by a MallPresenter used as this fragment's view
 * model. Once the view model exists, the fragment observes its half-price data, its object value
 * and its string value. Loading starts in onLazyInitView. Each data update refills one shared
 * goodsList in place, so only the first update builds the adapter and later ones just notify it.
 * Tapping an item packs its fields into a Bundle and posts an RxBus event that carries a new
 * ShoppingDetailsFragment.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.TbHalfPriceEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import kotlinx.android.synthetic.main.fragment_half_price.*

class TbHalfPriceFragmenty : MVVMFragment<BasePresenter>(){

    // This single instance is held by the fragment, the adapter and GoodsClickListener. It is
    // cleared and refilled, never reassigned, so all three always see the same contents.
    private var goodsList = ArrayList<GoodsByCategoryEntity>()
    private var adapter: GoodsCouponAdapter?=null

    private var emptyAdapter: EmptyStateAdapter?=null


    companion object {}


    override fun getLayoutId(): Int = R.layout.fragment_half_price

    // createViewModel returns this object, and every cast to MallPresenter below depends on that.
    protected fun newPresenter(): MallPresenter {
        return MallPresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun createViewModel(): BasePresenter {
        return newPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // If viewModel is null, the safe cast yields a null source.
        observeData((viewModel as MallPresenter?)?.getTbHalfPriceLiveData(), object : ValueListener<TbHalfPriceEntity>{
            override fun accept(data: TbHalfPriceEntity?) {
                data?.let {
                    val list = data.info
                    // Clearing and adding into the existing list keeps its identity. An empty info
                    // list empties the screen's data.
                    goodsList.clear()
                    goodsList.addAll(list)


                    setupGoodsList(goodsList)

                }
            }
        })

        // The value itself is ignored; any emission just ends the pull-to-refresh state.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(data: Any?) {
                pr_layout.finishRefresh()
            }
        })

        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(data: String?) {
                // An error message also ends the refresh and is then shown as a toast.
                pr_layout.finishRefresh()
                ToastUtils.show(context, data)
            }
        })

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        (viewModel as MallPresenter?)?.loadTbHalfPrice("")

    }


    // The first call creates the adapter, layout manager and spacing decoration. Later calls only
    // call notifyDataSetChanged, which works because the list passed in is the same goodsList
    // object.
    private fun setupGoodsList(list:ArrayList<GoodsByCategoryEntity>){
        if (adapter == null){
            adapter = GoodsCouponAdapter(activity!!,list,R.layout.item_goods_by_category_list)

            rv_goods_half_price.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
            rv_goods_half_price.isNestedScrollingEnabled = false
            rv_goods_half_price.addItemDecoration(ItemSpacingDecoration())

            emptyAdapter = EmptyStateAdapter(context,adapter as RecyclerView.Adapter<BaseViewHolder>?)

            emptyAdapter?.setEmptyView(R.layout.layout_order_empty_view)

            rv_goods_half_price.adapter = adapter
            // The listener captures the same list, so a position indexes whatever the list holds
            // at click time.
            adapter!!.setOnItemClickListener(GoodsClickListener(list))

        }else{
            adapter?.notifyDataSetChanged()
        }
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration(){

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Every item gets a bottom offset of 0 dp.
            outRect.bottom = DensityUtil.dp2px(0)
        }

    }

    class GoodsClickListener(val list:ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener{
        override fun onItemClick(view: View?, position: Int) {
            // For the tapped item, the bundle carries status 1 and type 1 plus its image, id, cid
            // and category name, and the whole entity as a Parcelable.
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_image", list[position].goods_img)
            bundle.putString("good_id", list[position].goods_id)
            bundle.putString("cid", list[position].cid)
            bundle.putString("category_name", list[position].category_name)
            bundle.putParcelable("goodsDetailsData", list[position])


            // The detail fragment is not shown from here. It is wrapped in a StartBrotherEvent and
            // posted for whatever subscribes to that event.
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }



}
