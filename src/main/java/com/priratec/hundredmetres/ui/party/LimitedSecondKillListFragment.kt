/*
 * Shows one tab's list of flash-sale goods and opens a goods detail page when an item is tapped.
 * initView reads kind, status and typeStatus from the arguments, and onLazyInitView then asks the
 * view model to load goods by code or by id. initView has to run first, or the load uses an empty
 * kind. Each loaded result refills the shared goodsList. bindGoodsList builds the RecyclerView on
 * its first call and only refreshes it on later calls.
 */
package com.priratec.hundredmetres.ui.party

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.TbPanicBuyingEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_limited_seconds_kill_list.*

class LimitedSecondKillListFragment : MVVMFragment<PanicBuyingViewModel>() {
    // Created on the first bindGoodsList call; once it is non-null, later calls skip setup and
    // only refresh.
    private var adapter: GoodsCouponAdapter? = null
    private var emptyAdapter: EmptyStateAdapter? = null
    // Passed unchanged to the view model load; it stays "" until initView reads the arguments.
    private var kind: String = ""
    // This tab's status from the arguments; a value of 2 blocks item clicks.
    private var status: Int = 0
    // A value of 0 loads by code and any other value loads by id; the parent screen passes its own
    // status here.
    private var typeStatus: Int = 0
    // One instance for the fragment's lifetime, so the adapter holds the same list that later
    // refills change in place.
    private val goodsList: ArrayList<GoodsByCategoryEntity>

    private fun bindGoodsList(list: ArrayList<GoodsByCategoryEntity>) {
        // This setup must run only once, because each pass would add another item decoration and
        // click listener.
        if (adapter == null) {
            adapter = GoodsCouponAdapter(activity, list, R.layout.item_goods_by_half_price)
            rv_limited_kill_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rv_limited_kill_list.isNestedScrollingEnabled = false
            rv_limited_kill_list.addItemDecoration(BottomOffsetDecoration())
            emptyAdapter = EmptyStateAdapter(context, adapter!!)
            emptyAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            rv_limited_kill_list.adapter = adapter

            adapter!!.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {

                    // Status 2 shows a toast instead. Any other status, for example 0 or 1, opens
                    // the details page with status 1 and type 1 plus the tapped item's image, ids,
                    // category and the whole parcelable entity.
                    if (status != 2) {
                        val bundle = Bundle()
                        bundle.putInt("status", 1)
                        bundle.putInt("type", 1)
                        bundle.putString("good_image", list[position].goods_img)
                        bundle.putString("good_id", list[position].goods_id)
                        bundle.putString("cid", list[position].cid)
                        bundle.putString("category_name", list[position].category_name)
                        bundle.putParcelable("goodsDetailsData", list[position])
                        // The detail fragment is not started here; it is wrapped in a
                        // StartBrotherEvent and posted on RxBus for a subscriber to show.
                        RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                    } else {
                        ToastUtils.show(activity, "秒杀还未开始")
                    }
                }
            })
        } else {
            adapter?.notifyDataSetChanged()
        }

    }

    //分割线
    private class BottomOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // The offset is converted from 0 dp, so rows get no extra bottom spacing.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        if (typeStatus == 0) {
            // kind is this tab's key from the parent, so each tab loads only its own goods.
            viewModel?.loadPanicBuyingByCode(kind)
        } else {
            viewModel?.loadPanicBuyingById(kind)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_limited_seconds_kill_list
    }

    override fun createViewModel(): PanicBuyingViewModel {
        return PanicBuyingViewModel(context)
    }

    override fun initView(bundle: Bundle?) {
        // These arguments!! calls throw if the fragment was not created with arguments, so it
        // should be built through newInstance.
        kind = arguments!!.getString("kind")
        status = arguments!!.getInt("status")
        typeStatus = arguments!!.getInt("typeStatus")


    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getPanicBuyingData(), object : ValueListener<TbPanicBuyingEntity> {
            override fun accept(value: TbPanicBuyingEntity?) {
                // A null result is ignored and leaves the current list showing.
                if (value != null) {
                    val entityList = value.info
                    // Clearing and refilling in place keeps the list the adapter was built with,
                    // so notifyDataSetChanged shows the new rows.
                    goodsList.clear();
                    goodsList.addAll(entityList);
                    bindGoodsList(goodsList)

                }
            }
        })
        // Both objectValue and stringValue end the loading indicator; only stringValue also shows
        // its text as a toast.
        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()

            }
        })
        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, value)
            }
        })
    }

    companion object Factory {
        /**
         * Stores the bundle unchanged; initView expects the keys "kind", "status" and "typeStatus"
         * in it.
         */
        fun newInstance(args: Bundle): LimitedSecondKillListFragment {
            val f = LimitedSecondKillListFragment()
            f.arguments = args
            return f
        }
    }

    init {
        this.goodsList = ArrayList()
    }

}
