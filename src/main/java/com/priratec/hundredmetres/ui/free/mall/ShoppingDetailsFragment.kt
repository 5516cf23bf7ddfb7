/*
 * Shows a product detail screen whose data path is chosen by bundle arguments: initView copies
 * them into fields, and onLazyInitView either renders entities passed in the bundle or asks
 * MallViewModel to fetch them. Observers registered in onViewModelCreated react to each result by
 * requesting the recommendation grid and detail pictures, then drawing the page through
 * updateDetails (for goodsDetail) or renderDetails (for goodsDetailAlt). The type, status and kind
 * fields steer the branches, and the entity fields they pick from are the same ones
 * onAddCardClicked reads later. Buying requests a command list for the current type, and that
 * list's observer copies a link to the clipboard, opens an app through a view intent, or hands a
 * URL to the Kepler web view service. A custom scroll view fades the tab bar in as the page
 * scrolls, while the radio tabs and the scroll sections keep each other in sync.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.ClipboardManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.kepler.jd.Listener.LoginListener
import com.kepler.jd.Listener.OpenAppAction
import com.kepler.jd.login.KeplerApiManager
import com.kepler.jd.sdk.bean.KelperTask
import com.kepler.jd.sdk.bean.KeplerAttachParameter
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.AppUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.CommentAdapter
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter
import com.priratec.hundredmetres.adapter.GraphicDetailsAdapter
import com.priratec.hundredmetres.adapter.ImagePagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.CommentDataEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.GoodsDraphicEntity
import com.priratec.hundredmetres.model.ShoppingDetailsEntity
import com.priratec.hundredmetres.model.TBCommentEntity
import com.priratec.hundredmetres.model.TaobaoAuthEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.main.MainFragment
import com.priratec.hundredmetres.widget.IdeaScrollView
import com.priratec.hundredmetres.widget.IdeaViewPager
import com.priratec.hundredmetres.widget.dialog.LoadingDialog
import com.priratec.hundredmetres.widget.textview.PriceFormatter

import java.util.ArrayList

/**
 * The fragment is its own click listener for the six views registered in initView, and onClick
 * routes them by view id.
 */
class ShoppingDetailsFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    /**
     * Picks the data source for types other than 1 and 2. A value of 1 reads goodsDetails and
     * detailEntity; any other value reads shoppingDetails. Screens opened from the recommendation
     * grid always get 1.
     */
    private var status: Int = 0
    /**
     * Platform selector, read from the "type" argument and expected to be 1 to 5. It picks the
     * fetch calls, the store icon drawable, the coupon or discount layout, and which package's
     * command list opens the buy link. Any other value, including 0 for a missing key, matches no
     * fetch branch.
     */
    private var type: Int = 0
    /**
     * When this is 1, onLazyInitView draws from entities that are already in the arguments and
     * only fetches the follow-up lists.
     */
    private var brandDiscountType: Int = 0
    /**
     * Taken from the "id" argument. It is sent with mode 2 to the command-list fetches only when
     * kind is 2; otherwise an empty string goes in its place.
     */
    private var itemId: String? = null
    private var goodsId: String? = null
    private var goodsUrl: String? = null
    /**
     * The initial "" is replaced in initView by whatever "good_image" holds, which can be null.
     * The value is only passed on to addToCart.
     */
    private var goodsImage: String? = ""
    private var cid: String? = null
    private var categoryName: String? = null
    private var couponMoney: String? = null
    private var couponStart: String? = null
    private var couponEnd: String? = null
    private var goodsPrice: String? = null
    private var bundleSupplierCode: String? = null
    /**
     * Parcelable "goodsDetailsData" argument. For types other than 1 and 2, updateDetails takes
     * price, sales and coupon from here, and its nested detail becomes detailEntity on the
     * brandDiscountType path.
     */
    private var goodsDetails: GoodsByCategoryEntity? = null
    /**
     * Starts as the "shoppingDetails2" argument and is replaced whenever goodsDetailAlt emits.
     * renderDetails reads its discount for type 4.
     */
    private var shoppingDetails: ShoppingDetailsEntity? = null
    /**
     * The default of 1 is overwritten in initView by getInt("kind"), which yields 0 when the key
     * is absent. Only the value 2 changes behaviour: buy requests then use mode 2 together with
     * itemId.
     */
    private var kind: Int = 1
    /**
     * Filled either by the goodsDetail observer or from goodsDetails.detail in onLazyInitView.
     * Add-to-cart reads it for types 1 and 2, and for shop fields when status is 1.
     */
    private var detailEntity: ShoppingDetailsEntity? = null
    /**
     * Holds the most recent supplier code seen from any entity, and is passed to
     * fetchGraphicDetails with "" substituted for null.
     */
    private var supplierCode: String? = null

    /**
     * The banner and the three list adapters below are built on first data only. After that, the
     * setup methods and the banner code just refresh them, so listeners and decorations are
     * attached once.
     */
    private var bannerAdapter: ImagePagerAdapter? = null
    private var graphicAdapter: GraphicDetailsAdapter? = null
    /**
     * Each EmptyStateAdapter wraps its list adapter so the empty layout appears when the list has
     * no rows. The wrapper is what gets notified on later updates.
     */
    private var graphicAdapterWrapper: EmptyStateAdapter? = null
    private var goodsGridAdapter: GoodsByCategoryAdapter? = null
    private var goodsGridWrapper: EmptyStateAdapter? = null
    private var commentAdapter: CommentAdapter? = null
    private var commentAdapterWrapper: EmptyStateAdapter? = null

    /**
     * Holds exactly three scroll distances (header, first module, second module), computed once in
     * initScrollView and handed to IdeaScrollView.
     */
    private val sectionOffsets = arrayListOf<Int>()
    /**
     * The tab text alpha last applied. The tab check listener reuses it so restyled tabs keep the
     * current fade, and updateTabTextColors compares new values against it.
     */
    private var lastScrollAlpha = 0f
    /**
     * Cleared while the scroll view itself moves the checked tab. This lets the check listener
     * restyle the tabs without scrolling the view back to that section.
     */
    private var shouldSyncIndicator = true
    /**
     * These three lists are refilled in place with clear and addAll. The same instances go to the
     * setup methods, which only notify after the first call.
     */
    private val guessList = arrayListOf<GoodsByCategoryEntity>()
    private val detailPicList = arrayListOf<String>()
    private val commentList = arrayListOf<CommentDataEntity>()
    /**
     * Bound to the main looper so that openAppAction's dialog and toast work is posted onto the
     * main thread.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var firstVisit = true
    private var loadingDialog: LoadingDialog? = null

    /**
     * The task returned by openAppWebViewPage. It is kept so that cancelling the loading dialog
     * can cancel it, and it is cleared on every status other than 1.
     */
    private var kelperTask: KelperTask? = null
    private var attachParameter = KeplerAttachParameter()
    private val loginListener: LoginListener<*>
    private var openAppAction: OpenAppAction? = null
    /**
     * Lazy so that context is read at first use, after a command list arrives, and not at
     * construction time, when a fragment has no context yet.
     */
    private val clipboardLazy: Lazy<ClipboardManager> = lazy {
        context.getSystemService(Context.CLIPBOARD_SERVICE)
            as ClipboardManager
    }

    /**
     * Builds the two callback objects once per fragment instance, before any view exists.
     */
    init {
        loginListener = object : LoginListener<Any?> {
            override fun authSuccess(result: Any?) {
            }

            override fun authFailed(errorCode: Int) {
            }
        }
        // Status 1 shows the loading dialog. Every other status drops kelperTask and dismisses the
        // dialog, and statuses 2, 3, 4 and -1100 also show a toast. For example, status 3
        // dismisses the dialog and then shows a toast that includes the URL and the code.
        openAppAction = object : OpenAppAction {
            override fun onStatus(code: Int, url: String?) {
                handler?.post {
                    run {
                        if (code == 1) showLoadingDialog()
                        else {
                            kelperTask = null
                            dismissLoadingDialog()
                        }
                        if (code == 3) Toast.makeText(activity, "您未安装京东app，你可以手动打开以下链接地址：$url" + " ,code=" + code, Toast.LENGTH_SHORT)
                            .show()
                        else if (code == 4) Toast.makeText(activity, "url不在白名单，你可以手动打开以下链接地址：$url" + " ,code=" + code, Toast.LENGTH_SHORT)
                            .show()
                        else if (code == 2) Toast.makeText(activity, "呼起协议异常 ,code=$code", Toast.LENGTH_SHORT)
                            .show()
                        else if (code != 0 && code == -1100) Toast.makeText(activity, com.jd.b.a.a_2.ʻ().ʻ("kepler_check_net") + " ,code=" + code + " ,url=" + url, Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }

    private fun clipboard(): ClipboardManager = clipboardLazy.value

    private fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    override fun getLayoutId() = R.layout.fragment_shopping_details

    /**
     * Draws the goodsDetail result, which is also used on the brandDiscountType path. For types 1
     * and 2, price, sales and coupon come from details; for other types they come from the
     * goodsDetails argument. Both price paths use !! and toFloat, so a null price throws
     * NullPointerException and a non-numeric price throws NumberFormatException.
     */
    private fun updateDetails(details: ShoppingDetailsEntity?) {
        supplierCode = details?.supplier_code
        val urlList =  details?.image_arr
        // A null image list falls through to the placeholder background on the pager. An empty but
        // non-null list still goes to the adapter, and the counter then reads "1/0".
        urlList?.let {
            // The adapter and page listener are created only once. Later calls swap in the new
            // URLs and notify, so listeners do not pile up.
            if (bannerAdapter == null) {
                bannerAdapter = ImagePagerAdapter(context)
                bannerAdapter?.setImageUrls(urlList)
                requireView().findViewById<IdeaViewPager>(R.id.viewPager).adapter = bannerAdapter as PagerAdapter
                requireView().findViewById<IdeaViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Position is zero-based, so the counter adds 1: with 3 images, selecting
                        // index 2 shows "3/3".
                        requireView().findViewById<TextView>(R.id.tv_banner_count).text = String.format("%1\$s/%2\$s", (position + 1), bannerAdapter?.count)
                    }
                })
            } else {
                bannerAdapter?.setImageUrls(urlList)
                bannerAdapter?.notifyDataSetChanged()
            }
            // Setting new URLs always resets the counter text to the first page, for example "1/4"
            // for four images.
            requireView().findViewById<TextView>(R.id.tv_banner_count).text = String.format("%1\$s/%2\$s", 1, urlList.size)
        } ?: kotlin.run {
            requireView().findViewById<IdeaViewPager>(R.id.viewPager).background = requireActivity().resources.getDrawable(R.drawable.default_image_place)
        }
        // A null details still renders, because string concatenation turns the null name into the
        // literal text "null" after the spaces.
        requireView().findViewById<TextView>(R.id.tv_goods_details_name).text = "     " +  details?.goods_name
        requireView().findViewById<TextView>(R.id.shop_name).text = details?.shop_name
        if (this.type == 1 || this.type == 2) {
            requireView().findViewById<TextView>(R.id.tv_stock_price).text = "￥" + PriceFormatter.formatPrice(details?.goods_price!!.toFloat())
            requireView().findViewById<TextView>(R.id.tv_reserve_price).text = "￥" + details?.reserve_price
            requireView().findViewById<TextView>(R.id.tv_goods_details_sales).text = "已售" + details?.goods_sales + "件"
        } else {
            requireView().findViewById<TextView>(R.id.tv_stock_price).text = "￥" + PriceFormatter.formatPrice(goodsDetails?.goods_price!!.toFloat())
            requireView().findViewById<TextView>(R.id.tv_reserve_price).text = "￥" + goodsDetails?.reserve_price
            requireView().findViewById<TextView>(R.id.tv_goods_details_sales).text = "已售" + goodsDetails?.goods_sales + "件"
        }
        // Assigning flags, rather than or-ing them in, leaves the strike-through flag as the only
        // flag set on this TextView's paint.
        requireView().findViewById<TextView>(R.id.tv_reserve_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // setStoreImage sets the small details icon, and the when block at the end sets
        // iv_store_Img; both are keyed on the same type.
        setStoreImage(R.id.iv_store_details_img, this.type)
        if (this.type == 1 || this.type == 2) {
            // Types 1 and 2 require details.coupon to be non-null, since !! throws otherwise. Only
            // the first coupon in the list is ever shown.
            val cpList = details?.coupon!!
            if (cpList.size > 0) {
                // The check is an exact string comparison, so "0" is shown as no coupon while
                // "0.00" is shown as a coupon worth "0.00".
                if (cpList[0].coupon_money!! == "0") {
                    requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = "0"
                    requireView().findViewById<TextView>(R.id.tv_coupon_time).text = "暂无优惠券"
                    requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = cpList[0].coupon_money
                    requireView().findViewById<TextView>(R.id.tv_coupon_time).text = cpList[0].coupon_start + "至" + cpList[0].coupon_end
                    requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "领券购买"
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = "0"
                requireView().findViewById<TextView>(R.id.tv_coupon_time).text = "暂无优惠券"
                requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
            }
        } else if (this.type == 4) {
            requireView().findViewById<TextView>(R.id.tv_coupon_discount).text = goodsDetails?.discount + "折"
            requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
        } else {
            // Unlike the branch above, there is no "0" check here, so a first coupon with money
            // "0" is displayed as a coupon.
            val cpList = goodsDetails?.coupon!!
            if (cpList.size > 0) {
                requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = cpList[0].coupon_money
                requireView().findViewById<TextView>(R.id.tv_coupon_time).text = cpList[0].coupon_start + "至" + cpList[0].coupon_end
                requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "领券购买"
            } else {
                requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = "0"
                requireView().findViewById<TextView>(R.id.tv_coupon_time).text = "暂无优惠券"
                requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
            }
        }
        // Type 1 passes the entity's shop_logo to ToastUtils.loadImage together with a drawable.
        // Types 2 to 5 set fixed drawables, and any other value leaves the view unchanged.
        when (type) {
            1 -> ToastUtils.loadImage(
                activity,
                requireView().findViewById<ImageView>(R.id.iv_store_Img),
                details?.shop_logo,
                R.drawable.s_taobao,
                4
            )
            2 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(
                requireActivity().resources.getDrawable(
                    R.drawable.home_jing
                )
            )
            3 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(
                requireActivity().resources.getDrawable(
                    R.drawable.s_pin
                )
            )
            4 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(
                requireActivity().resources.getDrawable(
                    R.drawable.s_wei
                )
            )
            5 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(
                requireActivity().resources.getDrawable(
                    R.drawable.s_suning
                )
            )
            else -> { }
        }
    }

    /**
     * Maps type 1 to 5 onto a background drawable for the given ImageView. Values outside that
     * range leave the view untouched.
     */
    private fun setStoreImage(viewId: Int, type: Int) {
        val imageView = requireView().findViewById<ImageView>(viewId)
        when (type) {
            1 -> imageView.setBackground(requireActivity().resources.getDrawable(R.drawable.s_taobao))
            2 -> imageView.setBackground(requireActivity().resources.getDrawable(R.drawable.home_jing))
            3 -> imageView.setBackground(requireActivity().resources.getDrawable(R.drawable.s_pin))
            4 -> imageView.setBackground(requireActivity().resources.getDrawable(R.drawable.s_wei))
            5 -> imageView.setBackground(requireActivity().resources.getDrawable(R.drawable.s_suning))
        }
    }

    /**
     * The first call builds the adapter, layout manager, decoration and empty-state wrapper. Later
     * calls only notify, which keeps a second decoration from being added and doubling the
     * spacing. The parameter is used only on the first call.
     */
    private fun setupCommentList(commentList: ArrayList<CommentDataEntity>) {
        if (commentAdapter == null) {
            val ctx = requireActivity()
            commentAdapter = CommentAdapter(ctx, commentList,
                R.layout.item_graphic_details
            )
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_buyers_comments)
            rv.layoutManager = LinearLayoutManager(context)
            // Nested scrolling is turned off so this list scrolls as part of the outer
            // IdeaScrollView and does not consume the scroll itself.
            requireView().findViewById<RecyclerView>(R.id.rv_buyers_comments).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_buyers_comments).addItemDecoration(DetailsBottomDecoration())
            commentAdapterWrapper = EmptyStateAdapter(context, commentAdapter as RecyclerView.Adapter<BaseViewHolder>)
            commentAdapterWrapper?.setEmptyView(R.layout.layout_order_empty_view)
            requireView().findViewById<RecyclerView>(R.id.rv_buyers_comments).adapter = commentAdapterWrapper
        } else {
            commentAdapterWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * Follows the same build-once, then notify pattern as setupCommentList, using a vertical list
     * with gap decoration for the detail pictures.
     */
    private fun setupGraphicList(detailPicList: ArrayList<String>) {
        if (graphicAdapter == null) {
            val ctx = requireActivity()
            graphicAdapter = GraphicDetailsAdapter(ctx, detailPicList,
                R.layout.item_graphic_details
            )
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_graphic_details)
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_graphic_details).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_graphic_details).addItemDecoration(DetailsGapDecoration())
            graphicAdapterWrapper = EmptyStateAdapter(context, graphicAdapter as RecyclerView.Adapter<BaseViewHolder>)
            graphicAdapterWrapper?.setEmptyView(R.layout.layout_order_empty_view)
            requireView().findViewById<RecyclerView>(R.id.rv_graphic_details).adapter = graphicAdapterWrapper
        } else {
            graphicAdapterWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * Builds a two-column grid on first use. A tap opens another detail screen with status 1 and
     * the same type, posted as a StartBrotherEvent on RxBus. kind and brandDiscountType are not
     * put in the bundle, so the new screen reads them as 0.
     */
    private fun setupGuessList(guessArrayList: ArrayList<GoodsByCategoryEntity>) {
        if (goodsGridAdapter == null) {
            val ctx = requireActivity()
            goodsGridAdapter = GoodsByCategoryAdapter(ctx, guessArrayList,
                R.layout.item_goods_by_category_grid
            )
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_market_guess)
            rv.layoutManager = GridLayoutManager(context, 2)
            requireView().findViewById<RecyclerView>(R.id.rv_market_guess).isNestedScrollingEnabled = false
            requireView().findViewById<RecyclerView>(R.id.rv_market_guess).addItemDecoration(DetailsSpacingDecoration())
            goodsGridWrapper = EmptyStateAdapter(context, goodsGridAdapter as RecyclerView.Adapter<BaseViewHolder>)
            goodsGridWrapper?.setEmptyView(R.layout.layout_order_empty_view)
            requireView().findViewById<RecyclerView>(R.id.rv_market_guess).adapter = goodsGridWrapper
            // The position indexes guessArrayList, which is the guessList field refilled in place,
            // so a tap always reads the list's current contents.
            goodsGridAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val onebundle =  Bundle()
                    onebundle.putInt("status", 1)
                    onebundle.putInt("type", this@ShoppingDetailsFragment.type)
                    onebundle.putString("good_id", guessArrayList[position].goods_id)
                    onebundle.putString("cid", guessArrayList[position].cid)
                    onebundle.putString("good_image", guessArrayList[position].goods_img)
                    onebundle.putString("category_name", guessArrayList[position].category_name)
                    // The entity is cast to Parcelable, so a GoodsByCategoryEntity that does not
                    // implement it throws ClassCastException at tap time. The new screen reads it
                    // back as goodsDetails.
                    onebundle.putParcelable("goodsDetailsData", guessArrayList[position] as Parcelable )
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(onebundle)))
                }
            })
        } else {
            goodsGridWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * The dialog is created once and reused. Cancelling it sets the pending Kepler task to
     * cancelled, so the open that is in progress is dropped.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
            loadingDialog?.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    if (kelperTask != null) {
                        kelperTask?.setCancel(true)
                    }
                }
            })
        }
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * rl_coupons shares the buy flow, and rl_graphic_details is registered but does nothing when
     * clicked.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_details_finish -> pop()
            R.id.rl_graphic_details -> { }
            R.id.ll_add_card -> onAddCardClicked()
            R.id.btn_buy_shop -> onBuyClicked()
            R.id.ll_back_home -> start(MainFragment(), 2)
            // the coupon area starts the same purchase flow as the buy button
            R.id.rl_coupons -> onBuyClicked()
            else -> { }
        }
    }

    /**
     * Returns quietly when no view model exists. Type 3 always goes to fetchTaobaoAuth first, and
     * the taobaoAuth observer continues from there. Types 1 and 2 use mode 2 with itemId when kind
     * is 2, and mode 1 with "" otherwise. Type 5 picks the supplier code by status, and types
     * outside 1 to 5 request nothing.
     */
    private fun onBuyClicked() {
        val vm = this.viewModel as MallViewModel? ?: return
        if (type == 3) {
            vm.fetchTaobaoAuth()
        } else if (type == 1 && kind == 2) {
            vm.fetchTbCommandList(goodsId, 2, itemId)
        } else if (type == 2 && kind == 2) {
            vm.fetchJdCommandList(goodsId, 2, itemId)
        } else if (type == 3 && kind == 2) {
            vm.fetchPddCommandList(goodsId, 2, itemId)
        } else {
            when (type) {
                1 -> vm.fetchTbCommandList(goodsId, 1, "")
                2 -> vm.fetchJdCommandList(goodsId, 1, "")
                3 -> vm.fetchPddCommandList(goodsId, 1, "")
                4 -> vm.fetchWphCommandList(goodsId)
                5 -> {
                    // This local shadows the supplierCode field: status 1 reads detailEntity, and
                    // any other status reads the shoppingDetails entity.
                    val supplierCode = if (status == 1) detailEntity?.supplier_code else shoppingDetails?.supplier_code
                    vm.fetchSnCommandList(goodsId, supplierCode)
                }
            }
        }
    }

    /**
     * Chooses one of three sources. Types 1 and 2 use detailEntity. Other types use goodsDetails
     * with detailEntity's shop fields when status is 1, and otherwise shoppingDetails with the
     * goodsUrl argument. The !! on each coupon list throws before the view model check when that
     * list is null.
     */
    private fun onAddCardClicked() {
        if (type != 1 && type != 2) {
            if (status == 1) {
                val coupon = goodsDetails?.coupon!!
                val vm = this.viewModel as MallViewModel? ?: return
                // Coupon dates come from the first coupon only when the list is non-empty, so
                // index 0 exists. A null date becomes "", and the else branch sends "" for both
                // dates.
                if (coupon.size > 0) {
                    vm.addToCart(type,
                        goodsDetails?.goods_id,
                        goodsImage,
                        goodsDetails?.goods_name,
                        detailEntity?.shop_name,
                        goodsDetails?.goods_sales, goodsDetails?.reserve_price,
                        goodsDetails?.goods_price,
                        goodsDetails?.coupon_money,
                        cid,
                        categoryName,
                        detailEntity?.goods_url,
                        goodsDetails?.coupon?.get(0)?.coupon_start ?: "",
                        goodsDetails?.coupon?.get(0)?.coupon_end ?: "",
                        detailEntity?.shop_logo,
                        detailEntity?.supplier_code)
                } else {
                    vm.addToCart(type,
                        goodsDetails?.goods_id,
                        goodsImage,
                        goodsDetails?.goods_name,
                        detailEntity?.shop_name,
                        goodsDetails?.goods_sales, goodsDetails?.reserve_price,
                        goodsDetails?.goods_price,
                        goodsDetails?.coupon_money,
                        cid,
                        categoryName,
                        detailEntity?.goods_url,
                        "",
                        "",
                        detailEntity?.shop_logo,
                        detailEntity?.supplier_code)
                }
            } else {
                val coupon = shoppingDetails?.coupon!!
                val vm = this.viewModel as MallViewModel? ?: return
                if (coupon.size > 0) {
                    vm.addToCart(type,
                        shoppingDetails?.goods_id,
                        goodsImage,
                        shoppingDetails?.goods_name,
                        shoppingDetails?.shop_name,
                        shoppingDetails?.goods_sales, shoppingDetails?.reserve_price,
                        shoppingDetails?.goods_price,
                        shoppingDetails?.coupon_money,
                        cid,
                        categoryName,
                        goodsUrl,
                        shoppingDetails?.coupon?.get(0)?.coupon_start ?: "",
                        shoppingDetails?.coupon?.get(0)?.coupon_end ?: "",
                        shoppingDetails?.shop_logo,
                        shoppingDetails?.supplier_code)
                } else {
                    vm.addToCart(type,
                        shoppingDetails?.goods_id,
                        goodsImage,
                        shoppingDetails?.goods_name,
                        shoppingDetails?.shop_name,
                        shoppingDetails?.goods_sales, shoppingDetails?.reserve_price,
                        shoppingDetails?.goods_price,
                        shoppingDetails?.coupon_money,
                        cid,
                        categoryName,
                        goodsUrl,
                        "",
                        "",
                        shoppingDetails?.shop_logo,
                        shoppingDetails?.supplier_code)
                }
            }
        } else {
            val coupon = detailEntity?.coupon!!
            val vm = this.viewModel as MallViewModel? ?: return
            if (coupon.size > 0) {
                vm.addToCart(type,
                    detailEntity?.goods_id,
                    goodsImage,
                    detailEntity?.goods_name,
                    detailEntity?.shop_name,
                    detailEntity?.goods_sales, detailEntity?.reserve_price,
                    detailEntity?.goods_price,
                    detailEntity?.coupon_money,
                    cid,
                    categoryName,
                    detailEntity?.goods_url,
                    detailEntity?.coupon?.get(0)?.coupon_start ?: "",
                    detailEntity?.coupon?.get(0)?.coupon_end ?: "",
                    detailEntity?.shop_logo,
                    detailEntity?.supplier_code)
            } else {
                vm.addToCart(type,
                    detailEntity?.goods_id,
                    goodsImage,
                    detailEntity?.goods_name,
                    detailEntity?.shop_name,
                    detailEntity?.goods_sales, detailEntity?.reserve_price,
                    detailEntity?.goods_price,
                    detailEntity?.coupon_money,
                    cid,
                    categoryName,
                    detailEntity?.goods_url,
                    "",
                    "",
                    detailEntity?.shop_logo,
                    detailEntity?.supplier_code)
            }
        }
    }

    /**
     * Restyles every tab on each check change: the checked tab becomes 16sp black and the others
     * 14sp gray, all at the current scroll alpha. Only checks that come from a user tap scroll to
     * the matching section. Tab 2 hides the graphic list and tab 1 shows it.
     */
    private val checkedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val childCount = requireView().findViewById<RadioGroup>(R.id.radioGroup).childCount
        for (i in 0 until childCount) {
            val rb = requireView().findViewById<RadioGroup>(R.id.radioGroup).getChildAt(i) as RadioButton
            rb.setTextColor(if (rb.isChecked) blackWithAlpha(lastScrollAlpha) else grayWithAlpha(lastScrollAlpha))
            rb.textSize = if (rb.isChecked) 16f else 14f
            if (rb.isChecked && shouldSyncIndicator) {

                if (i == 2) {
                    setVisible(requireView().findViewById<RecyclerView>(R.id.rv_graphic_details), false)
                    requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view).setPosition(i)
                } else if (i == 1) {
                    setVisible(requireView().findViewById<RecyclerView>(R.id.rv_graphic_details), true)
                    requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view).setPosition(i)
                } else {
                    requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view)
                        .setPosition(i)
                }
            }
        }
    }

    /**
     * Changes smaller than 0.1 are ignored, so scroll ticks do not restyle the tabs constantly.
     * For example, with a last value of 0.5, 0.55 is skipped, while 0.62 is applied and stored.
     * Because the start value is 0, early values below 0.1 never apply.
     */
    fun updateTabTextColors(alpha: Float) {
        if (Math.abs(alpha - lastScrollAlpha) < 0.1f) {
            return
        }
        val childCount = requireView().findViewById<RadioGroup>(R.id.radioGroup).childCount
        for (i in 0 until childCount) {
            val rb = requireView().findViewById<RadioGroup>(R.id.radioGroup).getChildAt(i) as RadioButton
            rb.setTextColor(if (rb.isChecked) blackWithAlpha(alpha) else grayWithAlpha(alpha))
            rb.textSize = if (rb.isChecked) 16f else 14f
        }
        lastScrollAlpha = alpha
    }

    /**
     * Converts a 0 to 1 fraction into an alpha byte by truncation: 0.5 gives 127, since 127.5 is
     * truncated, and 1.0 gives 255.
     */
    fun blackWithAlpha(alpha: Float): Int {
        return Color.argb((255f * alpha).toInt(), 0, 0, 0)
    }

    fun grayWithAlpha(alpha: Float): Int {
        return Color.argb((255f * alpha).toInt(), 204, 204, 204)
    }

    fun whiteWithAlpha(alpha: Float): Int {
        return Color.argb((255f * alpha).toInt(), 255, 255, 255)
    }

    /**
     * The header height minus the top of the visible display frame is passed to IdeaScrollView
     * along with the pager. The first tab is checked before the listener is attached at the end,
     * so that initial check does not trigger a scroll. sectionOffsets is appended to, so one call
     * per view is expected.
     */
    private fun initScrollView() {
        val rect = Rect()
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(rect)
        requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view).setViewPager(
            requireView().findViewById<IdeaViewPager>(R.id.viewPager),
            measureHeight(requireView().findViewById<LinearLayout>(R.id.ll_header)) - rect.top
        )
        requireView().findViewById<RadioGroup>(R.id.radioGroup).alpha = 0f
        requireView().findViewById<RadioGroup>(R.id.radioGroup).check(
            requireView().findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0).id
        )
        // scroll offsets of the three sections: header, first module, second module
        sectionOffsets.add(0)
        sectionOffsets.add(
            measureHeight(requireView().findViewById<LinearLayout>(R.id.ll_first_module))
                - measureHeight(requireView().findViewById<LinearLayout>(R.id.ll_header))
        )
        sectionOffsets.add(
            measureHeight(requireView().findViewById<LinearLayout>(R.id.ll_first_module))
                + measureHeight(requireView().findViewById<LinearLayout>(R.id.ll_second_module))
                - measureHeight(requireView().findViewById<LinearLayout>(R.id.ll_header))
        )
        requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view).setArrayDistance(sectionOffsets)
        requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view)
            .setOnScrollChangedColorListener(object : IdeaScrollView.OnScrollChangedColorListener {
                // Progress above 0.9 counts as fully opaque, so the tab group and the rl_bg
                // background turn solid white shortly before the scroll range ends. Both share the
                // same computed color.
                override fun onChanged(percentage: Float) {
                    val color = whiteWithAlpha(if (percentage > 0.9f) 1.0f else percentage)
                    requireView().findViewById<RadioGroup>(R.id.radioGroup).setBackgroundDrawable(ColorDrawable(color))
                    requireView().findViewById<RelativeLayout>(R.id.rl_bg).setBackgroundDrawable(ColorDrawable(color))
                    requireView().findViewById<RadioGroup>(R.id.radioGroup).alpha = 255 * (if (percentage > 0.9f) 1.0f else percentage)
                    updateTabTextColors(percentage)
                }

                override fun onFirstColorChanged(percentage: Float) {
                }

                override fun onSecondColorChanged(percentage: Float) {
                }
            })
        requireView().findViewById<IdeaScrollView>(R.id.idea_scroll_view)
            .setOnSelectedIndicateChangedListener(object : IdeaScrollView.OnSelectedIndicateChangedListener {
                // shouldSyncIndicator is lowered only around the programmatic check. The listener
                // still restyles the tabs but does not call setPosition and scroll back.
                override fun onSelectedChanged(position: Int) {
                    shouldSyncIndicator = false
                    requireView().findViewById<RadioGroup>(R.id.radioGroup).check(
                        requireView().findViewById<RadioGroup>(R.id.radioGroup).getChildAt(position).id
                    )
                    if (position == 1) {
                        setVisible(requireView().findViewById<RecyclerView>(R.id.rv_graphic_details), true)
                    }
                    shouldSyncIndicator = true
                }
            })
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(checkedChangeListener)
    }

    override fun createViewModel(): MallViewModel = MallViewModel(context)

    /**
     * Registers one observer for each view model stream. The two detail observers differ only in
     * which field they store and which render method they call. The rest handle comments, the
     * picture and guess lists, authorization, and the per-type command lists.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        val vm = this.viewModel as MallViewModel?
        observeData(vm?.goodsDetail, ValueListener<ShoppingDetailsEntity> {
            // Type 1 takes detail pictures straight from the entity and requires detail_pics to be
            // a non-null ArrayList, since the cast throws otherwise. Other types fetch the
            // pictures separately. The guess list gets a supplier code only for type 5.
            it?.let {
                detailEntity = it
                supplierCode = it.supplier_code
                if (this.type == 1) {
                    vm?.fetchTbGuessList(goodsId)
                } else if (this.type == 5) {
                    if (status == 1) {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, detailEntity?.supplier_code)
                    } else {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, detailEntity?.supplier_code)
                    }
                } else {
                    vm?.fetchGuessList(goodsId, this.type, cid, categoryName, "")
                }
                if (this.type == 1) {
                    val detailPics = detailEntity?.detail_pics
                    detailPicList.clear()
                    detailPicList.addAll(detailPics as ArrayList<String>)
                    if (detailPicList.size > 0) {
                        setupGraphicList(detailPicList)
                    }
                } else {
                    vm?.fetchGraphicDetails(goodsId, supplierCode ?: "", this.type)
                }
                updateDetails(it)
            }
        })
        // This mirrors the goodsDetail observer, storing the result in shoppingDetails and drawing
        // the page through renderDetails.
        observeData(vm?.goodsDetailAlt, ValueListener<ShoppingDetailsEntity> {
            it?.let {
                shoppingDetails = it
                if (this.type == 1) {
                    vm?.fetchTbGuessList(goodsId)
                } else if (this.type == 5) {
                    if (status == 1) {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, shoppingDetails?.supplier_code)
                    } else {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, shoppingDetails?.supplier_code)
                    }
                } else {
                    vm?.fetchGuessList(goodsId, this.type, cid, categoryName, "")
                }
                if (this.type == 1) {
                    val detailPics = shoppingDetails?.detail_pics
                    detailPicList.clear()
                    detailPicList.addAll(detailPics as ArrayList<String>)
                    if (detailPicList.size > 0) {
                        setupGraphicList(detailPicList)
                    }
                } else {
                    vm?.fetchGraphicDetails(goodsId, shoppingDetails?.supplier_code, this.type)
                }
                renderDetails(it)
            }
        })
        // Keeps at most five comments: a list of 12 keeps indexes 0 to 4, and a list of 3 keeps
        // all of them. An empty result leaves the previous commentList in place, and section
        // visibility then follows that kept list.
        observeData(vm?.tbComment, ValueListener<TBCommentEntity> {
            it?.let {
                val list = it.list
                if (list.isNotEmpty()) {
                    val tempList = list.subList(0, minOf(5, list.size))
                    commentList.clear()
                    commentList.addAll(tempList)
                }
                if (commentList.size > 0) {
                    setVisible(requireView().findViewById<LinearLayout>(R.id.ll_tb_comments), true)
                    setupCommentList(commentList)
                } else {
                    setVisible(requireView().findViewById<LinearLayout>(R.id.ll_tb_comments), false)
                }
            }
        })

        // A null image list leaves the current pictures unchanged. A non-null list, even an empty
        // one, replaces them and shows the empty view.
        observeData(vm?.goodsDraphic, ValueListener<GoodsDraphicEntity> {
            it.images?.let {
                detailPicList.clear()
                detailPicList.addAll(it)
                setupGraphicList(detailPicList)
            }
        })
        // Null entries are dropped. Setup runs even when nothing is left, so the grid shows its
        // empty layout.
        observeData(vm?.guessList, ValueListener<List<GoodsByCategoryEntity?>> {
            guessList.clear()
            guessList.addAll(it.filterNotNull())
            setupGuessList(guessList)
        })
        observeData(vm?.taobaoAuth, ValueListener<TaobaoAuthEntity> {
            // Status 0 requests the teaching video; any other value goes straight to the command
            // list, with mode 2 and itemId for kind 2, as in onBuyClicked.
            if (it.pdd_empower_status == 0) {
                vm?.fetchTeachingVideo()
            } else {
                vm?.fetchPddCommandList(goodsId, if (kind == 2) 2 else 1, if (kind == 2) itemId else "")
            }
        })

        // Opens the video URL with a view intent only when the package checked is installed;
        // otherwise a toast is shown.
        observeData(vm?.teachingVideo, ValueListener<TeachingVideoEntity> {
            it?.let {
                if (AppUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo")) {
                    val uri = Uri.parse(it.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, "暂未安装该App", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // Only the first element is used, so an empty list throws IndexOutOfBoundsException. It is
        // copied to the clipboard, and then AppUtils.openApp is asked to open the package, with a
        // message for the not-installed case.
        observeData(vm?.tbCommandList, ValueListener<List<Any?>> {
            it?.let {
                Log.i("淘宝转链", it.toString())
                clipboard().text = it[0].toString()
                AppUtils.openApp(context, "com.taobao.taobao", "暂未安装该App")
            }
        })
        // The first element is treated as a URL. A blank URL shows a toast, and a non-blank URL is
        // opened through the Kepler web view service with openAppAction as the status callback.
        // The returned task is kept so the loading dialog can cancel it.
        observeData(vm?.jdCommandList, ValueListener<List<Any?>> {
            it?.let {
                if (AppUtils.isAppInstalled(activity, "com.jingdong.app.mall")) {
                    val click_url: String = it[0].toString()
                    // Note that toString on a null first element yields the text "null", which
                    // counts as non-blank here.
                    if (isBlankText(click_url)) {
                        Toast.makeText(activity, "URL为空", Toast.LENGTH_SHORT).show()
                    } else {
                        kelperTask = KeplerApiManager.getWebViewService()
                            .openAppWebViewPage(activity, click_url, attachParameter, openAppAction)
                    }
                } else {
                    Toast.makeText(activity, "暂未安装该App", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // The same pattern is used for the next three command lists: the first element is parsed
        // as a URI and opened with ACTION_VIEW only if that list's package is installed. All of
        // them log under the same tag.
        observeData(vm?.pddCommandList, ValueListener<List<Any?>> {
            if (it != null) {
                Log.i("淘宝转链", it.toString())
                if (AppUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo")) {
                    val uri: Uri = Uri.parse(it[0].toString())
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, "暂未安装该App", Toast.LENGTH_SHORT).show()
                }
            }
        })
        observeData(vm?.wphCommandList, ValueListener<List<Any?>> {
            if (it != null) {
                Log.i("淘宝转链", it.toString())
                if (AppUtils.isAppInstalled(activity, "com.achievo.vipshop")) {
                    val uri: Uri = Uri.parse(it[0].toString())
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, "暂未安装该App", Toast.LENGTH_SHORT).show()
                }
            }
        })
        observeData(vm?.snCommandList, ValueListener<List<Any?>> {
            if (it != null) {
                Log.i("淘宝转链", it.toString())
                if (AppUtils.isAppInstalled(activity, "com.suning.mobile.ebuy")) {
                    val uri: Uri = Uri.parse(it[0].toString())
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, "暂未安装该App", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // Both generic result streams close the activity's loading indicator, and the string
        // stream also toasts its message.
        observeData(vm?.objectValue, ValueListener<Any> {
            mActivity.dismissLoading()
        })
        observeData(vm?.stringValue, ValueListener<String> {
            mActivity.dismissLoading()
            ToastUtils.show(context, it)
        })

    }

    /**
     * Draws goodsDetailAlt results and the brandDiscountType path when status is not 1. A null
     * image_arr throws, while an empty one leaves the banner as it was. For type 5 the price and
     * coupon come from bundle arguments, and the discount for type 4 comes from the
     * shoppingDetails field.
     */
    private fun renderDetails(details: ShoppingDetailsEntity) {
        supplierCode = details.supplier_code
        val urlList = details.image_arr ?: throw NullPointerException()
        if (urlList.size > 0) {
            if (bannerAdapter == null) {
                bannerAdapter = ImagePagerAdapter(context)
                bannerAdapter?.setImageUrls(urlList)
                requireView().findViewById<IdeaViewPager>(R.id.viewPager).adapter = bannerAdapter as PagerAdapter
                requireView().findViewById<IdeaViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        requireView().findViewById<TextView>(R.id.tv_banner_count).text = String.format("%1\$s/%2\$s", (position + 1), bannerAdapter?.count)
                    }
                })
            } else {
                bannerAdapter?.setImageUrls(urlList)
                bannerAdapter?.notifyDataSetChanged()
            }
            requireView().findViewById<TextView>(R.id.tv_banner_count).text = String.format("%1\$s/%2\$s", 1, urlList.size)
        }
        if (this.type == 5) {
            // Type 5 requires the goods_price argument, because !! throws when it is missing, and
            // it overrides the entity's own price.
            requireView().findViewById<TextView>(R.id.tv_stock_price).text = "￥" + PriceFormatter.formatPrice(goodsPrice!!.toFloat())
        } else {
            requireView().findViewById<TextView>(R.id.tv_stock_price).text = "￥" + PriceFormatter.formatPrice(details.goods_price!!.toFloat())
        }
        requireView().findViewById<TextView>(R.id.tv_reserve_price).text = "￥" + details.reserve_price
        requireView().findViewById<TextView>(R.id.tv_reserve_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        requireView().findViewById<TextView>(R.id.tv_goods_details_sales).text = "已售" + details.goods_sales + "件"

        setStoreImage(R.id.iv_store_details_img, this.type)
        requireView().findViewById<TextView>(R.id.tv_goods_details_name).text = "     " + details.goods_name
        if (this.type == 5) {
            // The coupon_money argument must be an integer string: "5" shows a coupon, "0" shows
            // none, "5.5" throws NumberFormatException, and a missing value throws
            // NullPointerException.
            if (Integer.parseInt(couponMoney?:throw  NullPointerException()) > 0) {
                requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = couponMoney
                requireView().findViewById<TextView>(R.id.tv_coupon_time).text = this.couponStart + "至" + this.couponEnd
                requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "领券购买"
            } else {
                requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = "0"
                requireView().findViewById<TextView>(R.id.tv_coupon_time).text = "暂无优惠券"
                requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
            }
        } else if (this.type == 4) {
            requireView().findViewById<TextView>(R.id.tv_coupon_discount).text = shoppingDetails?.discount + "折"
            requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
        } else {
            // Other types use the same first-coupon rule as updateDetails, where a money value of
            // exactly "0" means no coupon.
            val cpList = details.coupon!!
            if (cpList.size > 0) {
                if (cpList[0].coupon_money!! == "0") {
                    requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = "0"
                    requireView().findViewById<TextView>(R.id.tv_coupon_time).text = "暂无优惠券"
                    requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = cpList[0].coupon_money
                    requireView().findViewById<TextView>(R.id.tv_coupon_time).text = cpList[0].coupon_start + "至" + cpList[0].coupon_end
                    requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "领券购买"
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_coupon_amount).text = "0"
                requireView().findViewById<TextView>(R.id.tv_coupon_time).text = "暂无优惠券"
                requireView().findViewById<TextView>(R.id.tv_coupon_redemption_buy).text = "立即购买"
            }
        }
        when (type) {
            1 -> ToastUtils.loadImage(activity, requireView().findViewById<ImageView>(R.id.iv_store_Img), details.shop_logo, R.drawable.s_taobao, 4)
            2 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(requireActivity().resources.getDrawable(R.drawable.home_jing))
            3 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(requireActivity().resources.getDrawable(R.drawable.s_pin))
            4 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(requireActivity().resources.getDrawable(R.drawable.s_wei))
            5 -> requireView().findViewById<ImageView>(R.id.iv_store_Img).setBackground(requireActivity().resources.getDrawable(R.drawable.s_suning))
        }
        requireView().findViewById<TextView>(R.id.shop_name).text = details.shop_name
    }


    /**
     * Chooses how data reaches the page. With brandDiscountType 1, bundle entities are drawn at
     * once. Otherwise the details are fetched per type, and the observers draw them when they
     * arrive. Type-specific visibility is set next, and initScrollView runs last so its
     * measurements reflect which views are gone.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val vm = this.viewModel as MallViewModel?
        if (brandDiscountType == 1) {
            if (status == 1) {
                // The nested detail of the goodsDetails argument becomes detailEntity, and the
                // same follow-up fetches as in the goodsDetail observer run before drawing.
                detailEntity = goodsDetails?.detail
                supplierCode = detailEntity?.supplier_code
                if (this.type == 1) {
                    vm?.fetchTbGuessList(goodsId)
                } else if (this.type == 5) {
                    if (status == 1) {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, detailEntity?.supplier_code)
                    } else {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, detailEntity?.supplier_code)
                    }
                } else {
                    vm?.fetchGuessList(goodsId, this.type, cid, categoryName, "")
                }
                if (this.type == 1) {
                    val detailPics = detailEntity?.detail_pics
                    detailPicList.clear()
                    detailPicList.addAll(detailPics as ArrayList<String>)
                    if (detailPicList.size > 0) {
                        setupGraphicList(detailPicList)
                    }
                } else {
                    vm?.fetchGraphicDetails(goodsId, supplierCode ?: "", this.type)
                }
                updateDetails(goodsDetails?.detail)
            } else {
                shoppingDetails =  shoppingDetails
                if (this.type == 1) {
                    vm?.fetchTbGuessList(goodsId)
                } else if (this.type == 5) {
                    if (status == 1) {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, detailEntity?.supplier_code)
                    } else {
                        vm?.fetchGuessList(goodsId, this.type, cid, categoryName, shoppingDetails?.supplier_code)
                    }
                } else {
                    vm?.fetchGuessList(goodsId, this.type, cid, categoryName, "")
                }
                if (this.type == 1) {
                    val detailPics = shoppingDetails?.detail_pics
                    detailPicList.clear()
                    detailPicList.addAll(detailPics as ArrayList<String>)
                    if (detailPicList.size > 0) {
                        setupGraphicList(detailPicList)
                    }
                } else {
                    vm?.fetchGraphicDetails(goodsId, supplierCode ?: "", this.type)
                }
                // Requires the shoppingDetails2 argument to be present, since !! throws when it is
                // null.
                renderDetails(shoppingDetails!!)
            }
        } else if (this.type != 1 && this.type != 2) {
            if (this.type == 3) {
                // Type 3 skips the network and sets goodsDetails.detail on goodsDetail, so its
                // observer follows the same path as a fetched result.
                vm?.goodsDetail?.setValue(goodsDetails?.detail)
            } else if (status == 1) {
                vm?.fetchGoodsDetail(this.type, goodsId, goodsDetails?.supplier_code)
            } else {
                vm?.fetchGoodsDetailAlt(this.type, goodsId, goodsUrl, bundleSupplierCode)
            }
        } else if (this.type == 1) {
            // Type 1 also requests buyer comments, which fill the comment section through the
            // tbComment observer.
            vm?.fetchGoodsDetailById(goodsId)
            vm?.fetchTbComment(goodsId)
        } else if (this.type == 2) {
            vm?.fetchGoodsDetailByItemId(goodsId)
        }
        // Type 4 switches to the discount layout: sales, the date row and the ticket money are
        // hidden, and the discount views are shown.
        if (this.type == 4) {
            setVisible(requireView().findViewById<RelativeLayout>(R.id.rl_coupons), true)
            setVisible(requireView().findViewById<TextView>(R.id.tv_goods_details_sales), false)
            setVisible(requireView().findViewById<TextView>(R.id.tv_jhj), true)
            requireView().findViewById<TextView>(R.id.tv_jhj).text = "折后价"
            // INVISIBLE hides the ticket money but keeps its layout space.
            requireView().findViewById<RelativeLayout>(R.id.rl_ticket_money).visibility = View.INVISIBLE
            setVisible(requireView().findViewById<TextView>(R.id.tv_coupon_discount), true)
            setVisible(requireView().findViewById<LinearLayout>(R.id.ll_data_time), false)
            setVisible(requireView().findViewById<TextView>(R.id.tv_discount_money), true)
        } else {
            setVisible(requireView().findViewById<RelativeLayout>(R.id.rl_coupons), true)
            setVisible(requireView().findViewById<TextView>(R.id.tv_goods_details_sales), true)
            setVisible(requireView().findViewById<TextView>(R.id.tv_jhj), true)
            setVisible(requireView().findViewById<RelativeLayout>(R.id.rl_ticket_money), true)
            setVisible(requireView().findViewById<TextView>(R.id.tv_coupon_discount), false)
            setVisible(requireView().findViewById<LinearLayout>(R.id.ll_data_time), true)
            setVisible(requireView().findViewById<TextView>(R.id.tv_discount_money), false)
        }
        initScrollView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * Returns true for null or "" only. A whitespace-only string such as " " counts as not blank.
     */
    private fun isBlankText(content: String?): Boolean {
        return (content == null || content.isEmpty()) || "" == content
    }

    /**
     * Copies the arguments into fields. arguments is required, so newInstance must be used.
     * Missing int keys read as 0, and good_url defaults to "" only when the key is absent.
     */
    override fun initView(bundle: Bundle?) {
        val args = arguments!!
        status = args.getInt("status")
        type = args.getInt("type")
        brandDiscountType = args.getInt("brandDiscountType")
        itemId = args.getString("id")
        goodsId = args.getString("good_id")
        goodsUrl = args.getString("good_url", "")
        goodsImage = args.getString("good_image")
        cid = args.getString("cid")
        categoryName = args.getString("category_name")
        couponMoney = args.getString("coupon_money")
        couponStart = args.getString("coupon_start")
        couponEnd = args.getString("coupon_end")
        goodsPrice = args.getString("goods_price")
        bundleSupplierCode = args.getString("supplier_code")
        goodsDetails = args.getParcelable("goodsDetailsData")
        shoppingDetails = args.getParcelable("shoppingDetails2")
        kind = args.getInt("kind")
        // Registers the fragment for every id that onClick handles.
        requireView().findViewById<ImageView>(R.id.iv_details_finish).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_graphic_details).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_back_home).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.ll_add_card).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_buy_shop).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_coupons).setOnClickListener(this)
    }

    /**
     * With UNSPECIFIED in both directions, the view reports its full desired height, not limited
     * by the parent or the screen. Children that are gone are left out of a LinearLayout's
     * measurement.
     */
    fun measureHeight(view: View): Int {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }

    companion object {
        /**
         * The bundle is required: initView reads every setting from these arguments.
         */
        fun newInstance(args: Bundle): ShoppingDetailsFragment {
            val fragment = ShoppingDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
