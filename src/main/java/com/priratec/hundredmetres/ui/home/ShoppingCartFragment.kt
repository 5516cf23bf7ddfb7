/*
 * Shows the signed-in user's shopping cart as a swipe-to-delete list, with a two-column grid of
 * recommended goods below it, and a login prompt when nobody is signed in. Data flows one way: the
 * fragment asks HomePresenter2 to load or delete, and observers registered in onViewModelCreated
 * copy each result into local lists and then build or refresh the adapters. Setting cartAdapter or
 * guessAdapter to null tells the next render to build a fresh adapter and attach it.
 * Recommendations are requested only after a non-empty cart arrives, and a successful delete
 * triggers a new cart load. Tapping a row posts a StartBrotherEvent that carries a
 * ShoppingDetailsFragment built from that row's fields.
 */
package com.priratec.hundredmetres.ui.home

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.PreferenceStore
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.ShoppingCartAdapter
import com.priratec.hundredmetres.adapter.ShoppingGuessAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.ShoppingCartListEntity
import com.priratec.hundredmetres.model.ShoppingGuessEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import java.util.Random

class ShoppingCartFragment : MVVMFragment<HomePresenter2>(),
        View.OnClickListener {

    /**
     * Wraps cartAdapter with an empty-state layout; the refresh branch of renderCartList calls
     * notifyDataSetChanged on this wrapper.
     */
    private var cartWrapperAdapter: EmptyStateAdapter? = null
    private var guessWrapperAdapter: EmptyStateAdapter? = null
    /**
     * Null means the next renderCartList call builds a new adapter over the list it receives;
     * pull-to-refresh, delete and visibility changes set it to null to force that rebuild.
     */
    private var cartAdapter: ShoppingCartAdapter? = null
    private var guessAdapter: ShoppingGuessAdapter? = null
    /**
     * Snapshot of the rows last rendered; the swipe-delete handler indexes it by adapter position
     * to find the id to delete.
     */
    private val cartList = arrayListOf<ShoppingCartListEntity>()
    /**
     * Latest cart rows from the presenter; the first entry drives the recommendation query and
     * supplies the type passed when a recommendation is opened.
     */
    private val cartItems = arrayListOf<ShoppingCartListEntity>()
    /**
     * Backing list for guessAdapter; it is cleared and refilled in place on each result, so the
     * adapter keeps reading the same instance.
     */
    private val guessList = arrayListOf<ShoppingGuessEntity>()
    /**
     * Random index into cartItems, set on each non-empty cart result.
     */
    private var selectedIndex: Int = 0

    override fun createViewModel(): HomePresenter2 {
        return HomePresenter2(mContext)
    }

    /**
     * Sets the status bar colour, the login button listener and pull-to-refresh; the first cart
     * load happens in onLazyInitView.
     */
    override fun initView(savedInstanceState: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener(this)

        requireView().findViewById<SwipeRefreshLayout>(R.id.shopcar_swipe_refresh).let { refresh ->
            refresh.setRefreshing(false)
            // SwipeRefreshLayout的颜色变换
            refresh.setColorSchemeResources(
                    android.R.color.holo_blue_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_orange_light
            )
            //SwipeRefreshLayout背景色
            refresh.setProgressBackgroundColorSchemeColor(-0x1)
            refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The reload runs one second after the pull, and the spinner is stopped right
                    // after the reload is requested, not when the data arrives.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            // The delayed task can fire after the view is destroyed, and
                            // requireView below would then throw, so it returns early.
                            if (view == null) return

                            // Forces renderCartList to build a new adapter instead of notifying
                            // the old one.
                            cartAdapter = null
                            viewModel?.loadCartList(1)
                            requireView().findViewById<SwipeRefreshLayout>(R.id.shopcar_swipe_refresh).setRefreshing(false)

                        }
                    }, 1000)
                }
            })
        }
    }

    override fun onClick(v: View?) {}

    /**
     * Registers every presenter observer; each cart or recommendation callback calls requireView,
     * so it depends on the view existing when results arrive.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()

        //购物车列表
        observeData(viewModel?.cartListData) { it ->

            if (it != null) {
                // The cast throws ClassCastException if the presenter delivers a list that is not
                // an ArrayList.
                val list = it.list as ArrayList<ShoppingCartListEntity>
                cartItems.clear()
                cartItems.addAll(list)
                // A newly built adapter holds this list itself, while cartItems and cartList are
                // separate copies of it.
                renderCartList(list)

                if (cartItems.size > 0) { // 如果购物车有数据

                    requireView().findViewById<LinearLayout>(R.id.ll_Third_module).setVisible(true)
                    requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).setVisible(false)
                    requireView().findViewById<LinearLayout>(R.id.rl_guess).setVisible(true)

                    // nextInt(size) yields 0 to size-1; for example, size 3 gives 0, 1 or 2. Size
                    // is above zero in this branch, which nextInt requires.
                    val random = Random()
                    // 生成随机数[0, size)
                    selectedIndex = random.nextInt(0 + cartItems.size - 0) + 0
                    // Recommendations are keyed to the first cart row: type 1 asks by goods id
                    // alone, and any other type also sends the type, category id, category name
                    // and supplier code.
                    if (cartItems[0].type == 1) {
                        viewModel?.loadGuessByGoodsId(cartItems[0].goods_id)
                    } else {
                        viewModel?.loadGuess(
                                cartItems[0].goods_id,
                                cartItems[0].type,
                                cartItems[0].cid,
                                cartItems[0].category_name,
                                cartItems[0].supplier_code
                        )
                    }

                } else {

                    // An empty cart hides the list and recommendation sections and shows the
                    // empty-cart panel.
                    requireView().findViewById<LinearLayout>(R.id.ll_Third_module).setVisible(false)
                    requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).setVisible(true)
                    requireView().findViewById<LinearLayout>(R.id.rl_guess).setVisible(false)
                }
            }
        }

        //为你推荐
        observeData(viewModel?.guessListData) { recList ->
            guessAdapter = null
            // guessAdapter was set to null just above, so renderGuessList builds a new grid
            // adapter for every result.
            guessList.clear()
            guessList.addAll(recList)
            renderGuessList(guessList)
        }

        // 删除购物车成功
        observeData(viewModel?.resultData) {
            // The toast text means "deleted successfully". The cart is then reloaded with a fresh
            // adapter so the removed row disappears.
            ToastUtils.show(mContext, "删除成功")
            cartAdapter = null
            viewModel?.loadCartList(1)
        }

        observeData(viewModel?.objectValue) {
            // Both generic value streams are used only to mark the end of a pending request, which
            // closes the activity's loading indicator.
            mActivity.dismissLoading()
        }

        observeData(viewModel?.stringValue) {
            mActivity.dismissLoading()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)


        UserSession.installLoginGuard(mContext, requireView().findViewById<Button>(R.id.btn_login))

        // The preference file "meter" holds the "flag" boolean read in onSupportVisible; cache
        // stays null until this line runs.
        cache = PreferenceStore(activity, "meter")

        // Only signed-in users trigger a cart load; setupSwipeMenu runs either way and clears the
        // list's adapter.
        if (UserPrefs.instance?.isLoggedIn == true) {
            viewModel?.loadCartList(1)
        }
        setupSwipeMenu()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (UserPrefs.instance?.isLoggedIn == true) {
            // A false "flag" means the cart must be reloaded when the screen becomes visible. It
            // is set to true before the reload, so later visits skip the reload while it stays
            // true.
            if (cache != null && cache?.getBoolean("flag") == false) {
                cache?.put("flag", true)
                cartAdapter = null
                viewModel?.loadCartList(1)
                setupSwipeMenu()
            }

            // While signed in, these visibilities are set on every visit, whatever the flag says.
            requireView().findViewById<FrameLayout>(R.id.fl_now_login).setVisible(false)
            requireView().findViewById<LinearLayout>(R.id.ll_Third_module).setVisible(true)
            requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).setVisible(false)

        } else {

            // Signed out: the cart is emptied locally and rendered with a new adapter, then
            // setupSwipeMenu runs and detaches the list's adapter again.
            cartAdapter = null
            cartItems.clear()
            renderCartList(cartItems)
            setupSwipeMenu()

            requireView().findViewById<FrameLayout>(R.id.fl_now_login).setVisible(true)
            requireView().findViewById<LinearLayout>(R.id.ll_Third_module).setVisible(false)
            requireView().findViewById<LinearLayout>(R.id.rl_guess).setVisible(false)
            requireView().findViewById<RelativeLayout>(R.id.rl_cart_empty).setVisible(true)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Copies the rows into cartList, then either builds the whole list setup or, when an adapter
     * already exists, only notifies the wrapper.
     */
    private fun renderCartList(list: ArrayList<ShoppingCartListEntity>) {
        cartList.clear()
        cartList.addAll(list)
        if (cartAdapter == null) {
            // The adapter and the click listener below both index the list passed on this build,
            // so click positions map to those rows.
            cartAdapter = ShoppingCartAdapter(requireActivity(), list, R.layout.item_shopping_cart_list)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).layoutManager = LinearLayoutManager(mContext)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).isNestedScrollingEnabled = false
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView, state: RecyclerView.State?
                ) {
                    // dp2px(0) leaves no extra space below each row.
                    outRect.bottom = DensityUtil.dp2px(0)
                }
            })
            cartWrapperAdapter = EmptyStateAdapter(mContext, cartAdapter!!)
            cartWrapperAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).adapter = cartAdapter

            cartAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    //跳转到商品详情
                    val bundle = Bundle()
                    // Status 2 and the tapped row's fields become the arguments of the details
                    // screen, which is started by posting a StartBrotherEvent on RxBus.
                    bundle.putInt("status", 2)
                    bundle.putInt("type", list[position].type)
                    bundle.putString("good_id", list[position].goods_id)
                    bundle.putString("good_url", list[position].goods_url)
                    bundle.putString("good_image", list[position].goods_img)
                    bundle.putString("cid", list[position].cid)
                    bundle.putString("category_name", list[position].category_name)
                    bundle.putString("coupon_money", list[position].coupon_money)
                    bundle.putString("coupon_start", list[position].coupon_start)
                    bundle.putString("coupon_end", list[position].coupon_end)
                    bundle.putString("goods_price", list[position].goods_price)
                    bundle.putString("supplier_code", list[position].supplier_code)
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            cartWrapperAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Uses the same build-or-notify pattern as renderCartList, here for the recommendation grid.
     */
    private fun renderGuessList(list: ArrayList<ShoppingGuessEntity>){
        if (guessAdapter == null) {
            guessAdapter = ShoppingGuessAdapter(requireActivity(), list, R.layout.item_goods_by_category_grid)
            // Shows two recommendations per row.
            requireView().findViewById<RecyclerView>(R.id.rv_shop_cart_guess).layoutManager = GridLayoutManager(mContext, 2)
            requireView().findViewById<RecyclerView>(R.id.rv_shop_cart_guess).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_shop_cart_guess).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView, state: RecyclerView.State?
                ) {
                    outRect.bottom = DensityUtil.dp2px(0)
                }
            })

            guessWrapperAdapter = EmptyStateAdapter(mContext, guessAdapter!!)
            guessWrapperAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            requireView().findViewById<RecyclerView>(R.id.rv_shop_cart_guess).adapter = guessAdapter

            guessAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    //跳转到商品详情
                    val bundle = Bundle()
                    bundle.putInt("status", 2)
                    // The type comes from the first cart row, not from the tapped recommendation.
                    // Recommendations are requested only when cartItems is non-empty.
                    bundle.putInt("type", cartItems[0].type)
                    bundle.putString("good_id", list[position].goods_id)
                    bundle.putString("good_url", list[position].goods_url)
                    bundle.putString("good_image", list[position].goods_img)
                    bundle.putString("cid", list[position].cid)
                    bundle.putString("category_name", list[position].category_name)
                    bundle.putString("coupon_money", list[position].coupon_money)
                    bundle.putString("coupon_start", list[position].coupon_start)
                    bundle.putString("coupon_end", list[position].coupon_end)
                    bundle.putString("goods_price", list[position].goods_price)
                    bundle.putString("supplier_code", list[position].supplier_code)
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            guessWrapperAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Holds the "meter" preference store; it is assigned in onLazyInitView and read in
     * onSupportVisible.
     */
    private var cache: PreferenceStore? = null

    // menu creator.
    private fun setupSwipeMenu() {
        // Adds one right-side delete action to each cart row. The text means "delete", and text
        // colour -1 is opaque white.
        val mMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
            rightMenu.addMenuItem(
                    SwipeMenuItem(activity)
                            .setBackground(resources.getDrawable(R.drawable.friends_del))
                            .setText("  删除  ")
                            .setTextColor(-1)
                            .setTextSize(15)
                            .setHeight(-1)
            )
        }

        // Create the menu.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).adapter = null
        // The adapter is cleared first, so the creator is set while the list has no adapter; the
        // next renderCartList call with a null cartAdapter attaches one.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).setSwipeMenuCreator(mMenuCreator)
        // Closes the open menu, then deletes the cart row at the swiped position. Success comes
        // back through resultData, which reloads the cart.
        val mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
            menuBridge.closeMenu()
            menuBridge.getDirection()
            // position of the swiped cart item
            val i = menuBridge.adapterPosition

            // The adapter position indexes cartList; for example, swiping the third row gives 2
            // and deletes cartList[2].id.
            menuBridge.getPosition()
            (viewModel as HomePresenter2?)?.deleteCartItem(cartList[i].id)
        }

        // Swipe menu item click listener.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.rv_swipe_menu).setSwipeMenuItemClickListener(mMenuItemClickListener)
    }

    /**
     * Supplies the layout that holds every view id looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_shopping_cart
    }

    companion object Factory {
        /**
         * Creates the fragment with an empty argument bundle; nothing in this class reads its
         * arguments.
         */
        fun newInstance(): ShoppingCartFragment {
            val args = Bundle()
            val fragment = ShoppingCartFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

}
