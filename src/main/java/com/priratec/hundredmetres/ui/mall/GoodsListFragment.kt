/*
 * Shows a two-column grid of goods passed in under "goods_list". A tap opens GoodsDetailFragment
 * with the item's id and card_money. onEnterAnimationEnd hands the list to onListLoaded. The first
 * call builds the adapter (the inherited params field), the grid, the spacing decoration and the
 * click listener. Later calls only notify that adapter.
 */
package com.priratec.hundredmetres.ui.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ScreenUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsListAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.model.GoodsListEntity
import kotlinx.android.synthetic.main.fragment_goods_list.*

class GoodsListFragment : BaseListFragment<MallViewModel, GoodsListEntity, GoodsListAdapter>() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // A missing key gives null, and nothing is loaded.
        val goodsList: ArrayList<GoodsListEntity>? = arguments.getParcelableArrayList("goods_list")
        if (goodsList != null)
            onListLoaded(goodsList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_list
    }

    // The passed list is bound only on the first call; later calls notify the existing adapter
    // without using their argument.
    override fun onListLoaded(list: ArrayList<GoodsListEntity>) {
        if (params == null) {
            params = GoodsListAdapter(context, list, R.layout.list_item_mall_goods)

            val layoutManager = GridLayoutManager(context, 2)
            rv_goods_list.layoutManager = layoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            // Added only in the first-call branch, since adding it on each call would stack
            // offsets.
            rv_goods_list.addItemDecoration(ItemOffsetDecoration(screenWidth))
            rv_goods_list.adapter = params
            params?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val goods = params?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("goods_id", goods?.goods_id)
                    // card_money becomes the coupon amount that the detail screen shows.
                    bundle.putString("coupon_money", goods?.card_money)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        } else
            params?.notifyDataSetChanged()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
    }

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    // two columns: left column gets a fixed margin, right column is spaced from the screen width
    internal class ItemOffsetDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Only a fixed positive width gets offsets; MATCH_PARENT and WRAP_CONTENT are negative
            // and are skipped.
            val width = view.layoutParams.width

            if (width > 0) {
                val position = parent.getChildLayoutPosition(view)
                val spacing = DensityUtil.scaleWidth(30)
                // With two spans, even positions fall in the left column.
                if (position % 2 == 0)
                    outRect.left = spacing
                else {
                    // Half of the width left after two items and two spacings. With a screen of
                    // 1080, an item width of 480 and a spacing of 30, this gives (1080 - 1020) / 2
                    // = 30.
                    outRect.left = (screenWidth - (width + spacing) * 2) / 2
                }
                // Every sized item gets the same top gap, including the first row.
                outRect.top = DensityUtil.scaleHeight(20)
            }
        }
    }

    companion object {

        /**
         * Callers supply a parcelable "goods_list"; without it the grid stays empty.
         */
        fun newInstance(args: Bundle): GoodsListFragment {
            val fragment = GoodsListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
