/*
 * Drives a home screen fragment: it wires click listeners and login guards onto a grid of module
 * tiles, hosts a tabbed category pager and a looping banner carousel, and fills promotional
 * sections from data loaded by HomePresenter. Data flows one way: initView, onLazyInitView,
 * onSupportVisible and pull-to-refresh ask the presenter to load, and the observers registered in
 * onViewModelCreated push each result into updateActiveInfo, updateBanner, showOrderDialog or a
 * navigation event. Tile clicks either post a StartBrotherEvent on RxBus to open another fragment,
 * or record moduleId and request a teaching video whose observer reads moduleId to pick the web
 * fragment. A coupon chain runs in sequence: a loaded coupon shows a claim dialog, and a claim or
 * a coupon error triggers loadOrderCard, whose result shows the ticket dialog. The banner loop is
 * switched by the fragment's support visibility callbacks.
 */
package com.priratec.hundredmetres.ui.free

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.utils.LogUtil
import com.renvafen.utils.PreferenceStore
import com.renvafen.utils.ToastUtils
import com.melnykov.fab.FloatingActionButton
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.CategoryPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.HomeActiveInfoEntity
import com.priratec.hundredmetres.model.OrderCardInfoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.coupon.MyCouponFragment
import com.priratec.hundredmetres.ui.free.mall.BigStampsListFragment
import com.priratec.hundredmetres.ui.free.mall.EachMallFragment
import com.priratec.hundredmetres.ui.free.mall.NineDollarSectionFragment
import com.priratec.hundredmetres.ui.free.mall.WphMallFragment
import com.priratec.hundredmetres.ui.free.mall.baimi.BaiMiMallFragment
import com.priratec.hundredmetres.ui.free.mall.jd.JDMallFragment
import com.priratec.hundredmetres.ui.free.mall.pdd.PDDMallFragment
import com.priratec.hundredmetres.ui.party.BrandColumnFragment
import com.priratec.hundredmetres.ui.party.DailyHotListFragment
import com.priratec.hundredmetres.ui.party.LimitedTimeSecondsKillFragment
import com.priratec.hundredmetres.ui.party.RushedToListFragment
import com.priratec.hundredmetres.ui.party.VariousModulesFragment
import com.priratec.hundredmetres.ui.web.WebViewAnotherFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import com.priratec.hundredmetres.ui.web.WebViewOtherFragment
import com.priratec.hundredmetres.widget.AutofitViewPager
import com.priratec.hundredmetres.widget.CarouselViewPager
import com.priratec.hundredmetres.widget.CouponReceiveDialog
import com.priratec.hundredmetres.widget.DurationScroller
import com.priratec.hundredmetres.widget.IndicatorDotView
import com.priratec.hundredmetres.widget.dialog.ReturnTicketDialog
import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener itself, so every tile registered in initView goes through the
 * single onClick dispatcher below; the presenter comes from createViewModel through the
 * MVVMFragment base.
 */
class HomeFreeFragment : MVVMFragment<HomePresenter>(), View.OnClickListener {

    /**
     * Created by the first non-empty banner list in updateBanner. Null means the carousel
     * scroller, adapter and page listener are not set up yet, so setting it back to null makes the
     * next banner result run the full setup again.
     */
    private var bannerAdapter: BannerPagerAdapter? = null
    /**
     * Holds the ticket dialog currently shown, so showOrderDialog can dismiss the previous one
     * before opening another and the listener callbacks can close it.
     */
    private var orderDialog: ReturnTicketDialog? = null

    /**
     * Set by the tiles that request a teaching video and read later by the video observer, so it
     * must be assigned before loadTeachingVideo is called; it keeps its last value between clicks.
     */
    private var moduleId: Int = 0
    /**
     * Preference store named "home", created in initView; it holds the bannerStatus flag that
     * decides whether initView issues the first loads.
     */
    private var cache: PreferenceStore? = null

    /**
     * Initial state
     */
    private var isFirstLoad = true

    override fun getLayoutId(): Int
        = R.layout.fragment_home_free

    /**
     * Builds the presenter with the fragment's context; the calls below use viewModel?., so they
     * do nothing while viewModel is null.
     */
    override fun createViewModel(): HomePresenter =
            HomePresenter(mContext)

    /**
     * Registers this fragment as click listener for every tile, installs a login guard on every
     * tile except the two tab buttons and the back-to-top button, binds the category pager to the
     * tab strip, and issues the first loads only while bannerStatus reads 0.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Every id given this listener needs a matching branch in onClick; the when there has no
        // else, so a missing branch makes the click do nothing.
        view!!.findViewById<View>(R.id.ll_taobao_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_wph_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_pdd_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_jd_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_sn_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_tao_snap_up).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_bargain).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_first_single_gift).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_shake_well_goods).setOnClickListener(this)
        view!!.findViewById<View>(R.id.bt_JingXuan).setOnClickListener(this)
        view!!.findViewById<View>(R.id.bt_JD).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_jrb_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_rpb_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_jhs_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_fuzq_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_yyg_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_mei_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_elm_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_jiu_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_banjia_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.ll_dae_module).setOnClickListener(this)
        view!!.findViewById<View>(R.id.btn_fab_home).setOnClickListener(this)
        view!!.findViewById<View>(R.id.btn_baimi_youxuan).setOnClickListener(this)
        // The casts must match the layout: each guarded view is cast to LinearLayout, the last one
        // to ImageView, and a different view type throws ClassCastException.
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_taobao_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_wph_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_pdd_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_jd_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_sn_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_bargain) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_first_single_gift) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_shake_well_goods) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_tao_snap_up) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_jrb_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_rpb_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_jhs_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_fuzq_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_yyg_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_mei_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_elm_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_jiu_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_banjia_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.ll_dae_module) as LinearLayout)
        UserSession.installLoginGuard(mContext, view!!.findViewById<View>(R.id.btn_baimi_youxuan) as ImageView)
        // Pages come from CategoryPagerAdapter on childFragmentManager, so the page fragments are
        // owned by this fragment rather than by the activity.
        val pagerAdapter = CategoryPagerAdapter(childFragmentManager)
        view!!.findViewById<AutofitViewPager>(R.id.vp_home_free).adapter = pagerAdapter
        // The tab strip is bound to the same pager instance, so tab taps and swipes move together.
        view!!.findViewById<ScaleTabLayout>(R.id.tab_home_free).setViewPager(view!!.findViewById<AutofitViewPager>(R.id.vp_home_free))
        // Looks up the same pager again as a nullable ViewPager; an offscreen limit of 5 keeps up
        // to five pages on each side alive instead of recreating them on swipe.
        val viewPager: ViewPager? = view!!.findViewById<View>(R.id.vp_home_free) as ViewPager?
        viewPager?.offscreenPageLimit = 5

        cache = PreferenceStore(activity, "home")

        // Runs the three loads only when bannerStatus reads 0; after 1 is written, later initView
        // calls skip them and leave loading to onLazyInitView, onSupportVisible and
        // pull-to-refresh. onLazyInitView issues the same three loads regardless of this flag.
        if (cache!!.getInt("bannerStatus") == 0) {
            //Home page active information
            viewModel?.loadHomeActiveInfo()
            //Home Carousel
            viewModel?.loadBannerList(1)
            //Gift
            viewModel?.loadCouponList()
            // Written as soon as the requests are issued, not when they succeed, so this block
            // does not retry a failed first load.
            cache!!.put("bannerStatus", 1)
        }
    }

    /**
     * Results arrive in whatever order the presenter posts them; nothing here waits on another
     * result except the coupon chain, where a coupon claim or coupon error leads to loadOrderCard.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // ?.let drops null emissions, so a null result changes nothing on screen.
        observeData(viewModel?.getHomeActiveInfoLiveData()) {
            it?.let {
                updateActiveInfo(it)
            }
        }
        // Each order card result replaces any ticket dialog already shown; see showOrderDialog.
        observeData(viewModel?.getOrderCardLiveData()) {
            it?.let {
                showOrderDialog(it)
            }
        }
        // Emits after any tile that calls loadTeachingVideo; only the url is used, passed to the
        // chosen web fragment under the key "url".
        observeData(viewModel?.getTeachingVideoLiveData()) {
            it?.let {
                val url = it.url
                // moduleId holds the last value set by a tile click, the taobao tile's 11
                // included. 15 opens WebViewOtherFragment, 16 opens
                // WebViewAnotherFragment, and any other value, including the initial 0, opens
                // WebViewFragment.
                if (moduleId == 15) {
                    // Each branch builds its own Bundle with the same key, so the three web
                    // fragments receive identical arguments and differ only in which class opens.
                    val data2 = Bundle()
                    data2.putString("url", url)
                    RxBus.getInstance().post(StartBrotherEvent(WebViewOtherFragment.newInstance(data2)))
                } else if (moduleId == 16) {
                    val data2 = Bundle()
                    data2.putString("url", url)
                    RxBus.getInstance().post(StartBrotherEvent(WebViewAnotherFragment.newInstance(data2)))
                } else {
                    val data2 = Bundle()
                    data2.putString("url", url)
                    RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(data2)))
                }
            }
        }
        // objectValue and stringValue end the loading state started when a coupon is claimed;
        // stringValue also shows its text as a toast.
        observeData(viewModel?.objectValue) {
            mActivity.dismissLoading()
        }
        observeData(viewModel?.stringValue) {
            mActivity.dismissLoading()
            ToastUtils.show(mContext, it)
        }

        // Only a non-empty ArrayList reaches updateBanner; an empty list or any other type leaves
        // the current carousel as it is. The unchecked cast takes the elements to be
        // BannerListEntity.
        observeData(viewModel?.getBannerListLiveData()){
            if (it is ArrayList<*> && !it.isEmpty() && it.size > 0) {
                updateBanner(it as ArrayList<BannerListEntity>)
            }
        }

        //Head available coupon
        observeData(viewModel?.getCouponListLiveData()) { coupon ->
            CouponReceiveDialog(mContext).buildDialog().setMoney(coupon.money).setConfirmListener(View.OnClickListener {
                // Loading is shown before the claim request for coupon.id; the getCouponLiveData
                // observer dismisses it on success, and the objectValue and stringValue observers
                // also dismiss it.
                mActivity.showLoading()
                viewModel?.useCoupon(coupon.id)
            }).setCancelable(false).show()
        }

        // Any emission here goes straight to loadOrderCard, so the ticket dialog can still follow
        // when the coupon step reports an error.
        observeData(viewModel?.getCouponErrorLiveData()) {
            viewModel?.loadOrderCard()
        }

        // After a successful claim the order card is loaded, so the ticket dialog comes after the
        // coupon dialog instead of alongside it.
        observeData(viewModel?.getCouponLiveData()) {
            mActivity.dismissLoading()
            ToastUtils.show(mContext, "领取成功")
            viewModel?.loadOrderCard()
        }




    }

    /**
     * Update activity information
     * @param homeActiveInfoEntity
     */
    private fun updateActiveInfo(homeActiveInfoEntity: HomeActiveInfoEntity) {


        // Each section picks a branch by list size. In this two-slot section, size 1 fills slot 1
        // and hides iv_tqg_img2, and size 2 or more fills both slots and ignores extra items; e.g.
        // 5 items show items 0 and 1. Size 0 matches no branch and leaves the section unchanged.
        // The !! throws NullPointerException when brand_info is null.
        if (homeActiveInfoEntity?.brand_info!!.size > 0 && homeActiveInfoEntity.brand_info!!.size < 2) {

            // Every image in this method goes through ToastUtils.loadImage with the target view,
            // the item's goods_img, the default_image_place placeholder and the trailing 4;
            // ?.get(0)?.goods_img passes a null url when the item is null.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_tqg_img1) as ImageView,
                    homeActiveInfoEntity.brand_info?.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            (view!!.findViewById<View>(R.id.iv_tqg_img2) as ImageView).setVisible(false)

        } else if (homeActiveInfoEntity.brand_info!!.size > 1) {
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_tqg_img1) as ImageView,
                    homeActiveInfoEntity.brand_info?.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_tqg_img2) as ImageView,
                    homeActiveInfoEntity.brand_info?.get(1)?.goods_img,
                    R.drawable.default_image_place,
                    4)
        }


        //-----------------------------------Ranking list-----------------------
        if (homeActiveInfoEntity?.ranking_list!!.size > 0 && homeActiveInfoEntity.ranking_list!!.size < 2) {

            // Same two-slot rule as brand_info, applied to iv_jhs_img1 and iv_jhs_img2;
            // ranking_list!! throws if the list is null.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_jhs_img1) as ImageView,
                    homeActiveInfoEntity.ranking_list!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            (view!!.findViewById<View>(R.id.iv_jhs_img2) as ImageView).setVisible(false)

        } else if (homeActiveInfoEntity.ranking_list!!.size > 1) {
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_jhs_img1) as ImageView,
                    homeActiveInfoEntity.ranking_list!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_jhs_img2) as ImageView,
                    homeActiveInfoEntity.ranking_list!!.get(1)?.goods_img,
                    R.drawable.default_image_place,
                    4)
        }


        //-----------------------------------Panic buying-----------------------
        if (homeActiveInfoEntity?.panic_buying!!.size > 0 && homeActiveInfoEntity.panic_buying!!.size < 2) {

            // Three-slot section: size 1 fills slot 1 and makes goods rows 2 and 3 INVISIBLE, so
            // they keep their space in the row; size 2 takes the next branch; size 3 or more takes
            // the last.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_first_img1) as ImageView,
                    homeActiveInfoEntity.panic_buying!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            (view!!.findViewById<View>(R.id.tv_first_name1) as TextView).text = homeActiveInfoEntity.panic_buying!!.get(0)?.goods_name
            (view!!.findViewById<View>(R.id.ll_xsms_goods2) as LinearLayout).visibility = View.INVISIBLE
            (view!!.findViewById<View>(R.id.ll_xsms_goods3) as LinearLayout).visibility = View.INVISIBLE

        } else if (homeActiveInfoEntity.panic_buying!!.size > 1 && homeActiveInfoEntity.panic_buying!!.size < 3) {
            // Size exactly 2: slots 1 and 2 get image and name, and row 3 is hidden through
            // setVisible(false) instead of INVISIBLE.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_first_img1) as ImageView,
                    homeActiveInfoEntity.panic_buying!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_first_img2) as ImageView,
                    homeActiveInfoEntity.panic_buying!!.get(1)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            (view!!.findViewById<View>(R.id.tv_first_name1) as TextView).text = homeActiveInfoEntity.panic_buying!!.get(0)?.goods_name
            (view!!.findViewById<View>(R.id.tv_first_name2) as TextView).text = homeActiveInfoEntity.panic_buying!!.get(1)?.goods_name

            (view!!.findViewById<View>(R.id.ll_xsms_goods3) as LinearLayout).setVisible(false)

        } else if (homeActiveInfoEntity.panic_buying!!.size > 2) {
            // Size 3 or more: the first three items fill the three slots and any further items are
            // not shown; e.g. 6 items show items 0, 1 and 2.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_first_img1) as ImageView,
                    homeActiveInfoEntity.panic_buying!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_first_img2) as ImageView,
                    homeActiveInfoEntity.panic_buying!!.get(1)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_first_img3) as ImageView,
                    homeActiveInfoEntity.panic_buying!!.get(2)?.goods_img,
                    R.drawable.default_image_place,
                    4)

            (view!!.findViewById<View>(R.id.tv_first_name1) as TextView).text = homeActiveInfoEntity.panic_buying!!.get(0)?.goods_name
            (view!!.findViewById<View>(R.id.tv_first_name2) as TextView).text = homeActiveInfoEntity.panic_buying!!.get(1)?.goods_name
            (view!!.findViewById<View>(R.id.tv_first_name3) as TextView).text = homeActiveInfoEntity.panic_buying!!.get(2)?.goods_name
        }




        //-----------------------------------Recommended goods-----------------------
        if (homeActiveInfoEntity?.recommend_goods!!.size > 0 && homeActiveInfoEntity.recommend_goods!!.size < 2) {

            // Recommended goods follow the same three-slot rule as panic_buying: size 1 makes rows
            // 2 and 3 INVISIBLE, size 2 hides row 3 through setVisible(false), and size 3 or more
            // fills all three.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_dou_img1) as ImageView,
                    homeActiveInfoEntity.recommend_goods!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            (view!!.findViewById<View>(R.id.tv_dou_name1) as TextView).text = homeActiveInfoEntity.recommend_goods!!.get(0)?.goods_name

            (view!!.findViewById<View>(R.id.ll_jrb_goods2) as LinearLayout).visibility = View.INVISIBLE
            (view!!.findViewById<View>(R.id.ll_jrb_goods3) as LinearLayout).visibility = View.INVISIBLE


        } else if (homeActiveInfoEntity.recommend_goods!!.size > 1 && homeActiveInfoEntity.recommend_goods!!.size < 3) {
            // Size exactly 2 fills the first two image and name slots.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_dou_img1) as ImageView,
                    homeActiveInfoEntity.recommend_goods!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)

            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_dou_img2) as ImageView,
                    homeActiveInfoEntity.recommend_goods!!.get(1)?.goods_img,
                    R.drawable.default_image_place,
                    4)

            (view!!.findViewById<View>(R.id.tv_dou_name1) as TextView).text = homeActiveInfoEntity.recommend_goods!!.get(0)?.goods_name
            (view!!.findViewById<View>(R.id.tv_dou_name2) as TextView).text = homeActiveInfoEntity.recommend_goods!!.get(1)?.goods_name

            (view!!.findViewById<View>(R.id.ll_jrb_goods3) as LinearLayout).setVisible(false)

        } else if (homeActiveInfoEntity.recommend_goods!!.size > 2) {
            // Size 3 or more fills three slots; items beyond index 2 are ignored.
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_dou_img1) as ImageView,
                    homeActiveInfoEntity.recommend_goods!!.get(0)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_dou_img2) as ImageView,
                    homeActiveInfoEntity.recommend_goods!!.get(1)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            ToastUtils.loadImage(
                    activity,
                    view!!.findViewById<View>(R.id.iv_dou_img3) as ImageView,
                    homeActiveInfoEntity.recommend_goods!!.get(2)?.goods_img,
                    R.drawable.default_image_place,
                    4)
            (view!!.findViewById<View>(R.id.tv_dou_name1) as TextView).text = homeActiveInfoEntity.recommend_goods!!.get(0)?.goods_name
            (view!!.findViewById<View>(R.id.tv_dou_name2) as TextView).text = homeActiveInfoEntity.recommend_goods!!.get(1)?.goods_name
            (view!!.findViewById<View>(R.id.tv_dou_name3) as TextView).text = homeActiveInfoEntity.recommend_goods!!.get(2)?.goods_name

        }
    }

    /**
     * Show the return card pop-up
     */
    private fun showOrderDialog(info: OrderCardInfoEntity) {
        // Dismisses and drops any previous dialog first, so this fragment shows at most one ticket
        // dialog at a time.
        if (orderDialog != null) {
            orderDialog?.dismiss()
            orderDialog = null
        }
        // The three view lookups run on the new dialog before show(); a lookup that returns null
        // is skipped by the ?. calls below instead of throwing.
        orderDialog = ReturnTicketDialog(activity)
        val viewOne = orderDialog?.findViewById<TextView>(R.id.tv_congratulations)
        val viewTwo = orderDialog?.findViewById<TextView>(R.id.tv_order_quantity)
        val viewThree = orderDialog?.findViewById<TextView>(R.id.tv_raffle_ticket)
        // activity!! throws if the fragment is detached when the order card arrives. The typeface
        // is read from the app's assets on each call, and createFromAsset throws if the font file
        // is missing.
        val mgr = activity!!.assets
        val tf = Typeface.createFromAsset(mgr, "fonts/fzzchjw.ttf")
        viewOne?.typeface = tf
        viewTwo?.typeface = tf
        viewThree?.typeface = tf
        // reach_num and draw_num are joined into fixed text; e.g. reach_num 3 and draw_num 2 put 3
        // into the first line and 2 into the second.
        viewTwo?.text = "已连续下满" + info.reach_num + "单"
        viewThree?.text = "获得抽奖券" + info.draw_num + "张"

        // Both callbacks dismiss through the field, so they act on whichever dialog is current at
        // that moment.
        orderDialog?.setListener(object : ReturnTicketDialog.OnReturnTicketListener {
            override fun onClose() {
                orderDialog?.dismiss()
            }

            // Navigation to MyCouponFragment is posted on RxBus before the dialog is dismissed,
            // the same way every screen change in this fragment is made.
            override fun onGo() {
                //Go to My Coupon
                RxBus.getInstance().post(StartBrotherEvent(MyCouponFragment()))
                orderDialog?.dismiss()
            }

        })
        // Back press and outside taps leave the dialog open; it closes through the two listener
        // callbacks or through the next showOrderDialog call.
        orderDialog?.setCancelable(false)
        orderDialog?.setCanceledOnTouchOutside(false)
        orderDialog?.show()

    }


    /**
     * Update recycling
     * @param bannerList
     */
    private fun updateBanner(bannerList: ArrayList<BannerListEntity>) {
        // First non-empty list: installs the custom scroller before any adapter is attached,
        // creates the adapter for the carousel pager and adds the page listener. Later lists only
        // swap the data and notify the adapter.
        if (bannerAdapter == null) {
            setBannerScroller()
            bannerAdapter = BannerPagerAdapter(mContext, view!!.findViewById<CarouselViewPager>(R.id.vp_home_banner))
            bannerAdapter?.setBanners(bannerList)
            view!!.findViewById<CarouselViewPager>(R.id.vp_home_banner).adapter = bannerAdapter
            view!!.findViewById<CarouselViewPager>(R.id.vp_home_banner).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    //Update dot
                    view!!.findViewById<IndicatorDotView>(R.id.ll_dot_home_group).also {
                        // The carousel position is wrapped by the real banner count so a looping
                        // pager maps back to a dot; e.g. position 7 with 3 banners selects dot 1.
                        // The ?: 1 fallback applies when bannerAdapter is null.
                        it.setSelectPosition(position % (bannerAdapter?.getRealCount() ?: 1))
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        } else {
            bannerAdapter?.setBanners(bannerList)
            bannerAdapter?.notifyDataSetChanged()
        }
        // Runs on both paths, so every banner update resets the dots to the real count with dot 0
        // selected.
        val dotView = view!!.findViewById<IndicatorDotView>(R.id.ll_dot_home_group)
        dotView.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    /**
     * Set the banner ViewPager switching time
     */
    private fun setBannerScroller() {
        // Replaces ViewPager's private mScroller field by reflection so the carousel uses
        // DurationScroller's switching time. It must run before the adapter is attached, which
        // updateBanner ensures; if the field is missing or inaccessible the exception is only
        // printed and the default scroller stays.
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.setAccessible(true)
            val scroller = DurationScroller(mContext)
            mScroller.set(view!!.findViewById<CarouselViewPager>(R.id.vp_home_banner), scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Start Carousel
     */
    private fun startBannerLoop() {
        // Passes 0 to setLifeCycle, while stopBannerLoop passes 1. It is called from
        // onSupportVisible, so it also runs before any banner has loaded.
        view!!.findViewById<CarouselViewPager>(R.id.vp_home_banner).setLifeCycle(0)
        LogUtil.i("开启广告轮播.................")

    }

    /**
     * Stop Carousel
     */
    private fun stopBannerLoop() {
        // Called from onSupportInvisible, the counterpart of startBannerLoop in onSupportVisible.
        view!!.findViewById<CarouselViewPager>(R.id.vp_home_banner).setLifeCycle(1)
        LogUtil.i("停止广告轮播.................")
    }


    /**
     * Issues the three loads unconditionally, loads active info a second time when logged in, and
     * clears bannerAdapter then, so the next banner result rebuilds the carousel. It also wires
     * the app bar offset listener and pull-to-refresh.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        //Home page active information
        viewModel?.loadHomeActiveInfo()
        //Home Carousel
        viewModel?.loadBannerList(1)
        //Gift
        viewModel?.loadCouponList()

        // UserPrefs.instance!! throws if that instance is null. Clearing bannerAdapter sends the
        // next updateBanner down its setup path again, including the reflection step and a new
        // adapter.
        if (UserPrefs.instance!!.isLoggedIn) {
            //Home page active information
            viewModel?.loadHomeActiveInfo()
            bannerAdapter = null
        }


        //-------------------------------App bar offset---------------------
        view!!.findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener { layout, offset ->
            if (offset == 0) {
                // Offset 0 means fully expanded: while the fragment is user-visible the FAB hides
                // and "2" is posted on EventBus. Fully collapsed, |offset| >= totalScrollRange
                // (e.g. offset -300 with range 300), posts "1" and shows the FAB. Refresh is
                // enabled only at offset 0, so a pull refreshes only when the app bar is fully
                // expanded.
                if (userVisibleHint) {
                    EventBus.getDefault().post("2")
                    view!!.findViewById<FloatingActionButton>(R.id.btn_fab_home).hide()

                }
                view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setEnabled(true)

            } else if (Math.abs(offset) >= layout.totalScrollRange) {
                if (userVisibleHint) {
                    EventBus.getDefault().post("1")
                    view!!.findViewById<FloatingActionButton>(R.id.btn_fab_home).show()

                }
                view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setEnabled(false)
            } else {
                view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setEnabled(false)
            }
        }

        // Clears any spinner left on and sets its colors before the listener is attached.
        view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setRefreshing(false)
        view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light)
        view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setProgressBackgroundColorSchemeColor(Color.WHITE)
        view!!.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // The loads wait 1000 ms on a Handler bound to the calling thread's looper; the
                // spinner is stopped right after the requests are issued, not when results arrive.
                // view?. makes the call do nothing if the view is gone after the delay.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        //Home page active information
                        viewModel?.loadHomeActiveInfo()
                        //Carousel picture
                        viewModel?.loadBannerList(1)
                        //Gift
                        viewModel?.loadCouponList()
                        view?.findViewById<SwipeRefreshLayout>(R.id.free_swipe_refresh)?.setRefreshing(false)
                    }
                }, 1000)
            }
        })
    }

    /**
     * Each time the fragment becomes visible, active info is reloaded when logged in, and the
     * carousel is started in every case.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        if (UserPrefs.instance!!.isLoggedIn) {
            viewModel?.loadHomeActiveInfo()

        }

        // Pairs with stopBannerLoop in onSupportInvisible, so each visibility change switches the
        // carousel.
        startBannerLoop()

    }

    /**
     * Dispatches by view id. Tiles either set moduleId and request a teaching video, whose
     * observer opens the page, or post a StartBrotherEvent on RxBus with a fragment, often passing
     * a goods_type, type or status int in a Bundle.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_taobao_module//淘宝
            -> {
                // moduleId is set before the request because the video observer reads it only when
                // the result arrives.
                moduleId = 11
                viewModel?.loadTeachingVideo(moduleId)
            }

            R.id.ll_wph_module//唯品会
            -> {
                val datas = Bundle()
                // goods_type differs per tile: 4 here, 3, 2, 5 and 1 for the other mall tiles.
                datas.putInt("goods_type", 4)
                RxBus.getInstance().post(StartBrotherEvent(WphMallFragment.newInstance(datas)))

            }

            R.id.ll_pdd_module//拼多多
            -> {
                val data2 = Bundle()
                data2.putInt("goods_type", 3)
                RxBus.getInstance().post(StartBrotherEvent(PDDMallFragment.newInstance(data2)))
            }

            R.id.ll_jd_module//京东
            -> {
                val data2 = Bundle()
                data2.putInt("goods_type", 2)
                RxBus.getInstance().post(StartBrotherEvent(JDMallFragment.newInstance(data2)))
            }

            R.id.ll_sn_module//苏宁易购
            -> {
                val datas = Bundle()
                datas.putInt("goods_type", 5)
                RxBus.getInstance().post(StartBrotherEvent(EachMallFragment.newInstance(datas)))
            }

            R.id.ll_tao_snap_up
            -> {

                RxBus.getInstance().post(StartBrotherEvent(BrandColumnFragment.newInstance()))

            }
            R.id.ll_bargain//砍价
            -> {
                val datas = Bundle()
                datas.putInt("type", 4)
                RxBus.getInstance().post(StartBrotherEvent(RushedToListFragment.newInstance()))
            }


            R.id.ll_first_single_gift
            -> {
                val datas = Bundle()
                datas.putInt("status", 1)
                // status 1 here and status 0 for ll_banjia_module open the same
                // LimitedTimeSecondsKillFragment class with different arguments.
                RxBus.getInstance().post(StartBrotherEvent(LimitedTimeSecondsKillFragment.newInstance(datas)))


            }
            R.id.ll_shake_well_goods
            -> {
                val datas = Bundle()
                datas.putInt("type", 2)
                RxBus.getInstance().post(StartBrotherEvent(DailyHotListFragment.newInstance(datas)))
            }
            R.id.bt_JingXuan//精选
            -> {
                // Moves the pager to item 0 with a smooth scroll and restyles both buttons: the
                // active one gets colorSort1 at 15sp, the other text_summary_color at 14sp; bt_JD
                // mirrors this for item 1. Swiping the pager does not run this code, so the
                // styling changes only on button clicks.
                this.view!!.findViewById<AutofitViewPager>(R.id.vp_home_free).setCurrentItem(0, true)
                this.view!!.findViewById<RadioButton>(R.id.bt_JingXuan).setTextColor(this.resources.getColor(R.color.colorSort1))
                this.view!!.findViewById<RadioButton>(R.id.bt_JingXuan).setTextSize(15f)
                this.view!!.findViewById<RadioButton>(R.id.bt_JD).setTextColor(this.resources.getColor(R.color.text_summary_color))
                this.view!!.findViewById<RadioButton>(R.id.bt_JD).setTextSize(14f)

            }
            R.id.bt_JD//京东
            -> {
                this.view!!.findViewById<AutofitViewPager>(R.id.vp_home_free).setCurrentItem(1, true)
                this.view!!.findViewById<RadioButton>(R.id.bt_JingXuan).setTextColor(this.resources.getColor(R.color.text_summary_color))
                this.view!!.findViewById<RadioButton>(R.id.bt_JingXuan).setTextSize(14f)
                this.view!!.findViewById<RadioButton>(R.id.bt_JD).setTextColor(this.resources.getColor(R.color.colorSort1))
                this.view!!.findViewById<RadioButton>(R.id.bt_JD).setTextSize(15f)
            }

            R.id.ll_jrb_module
            -> {
                moduleId = 4
                viewModel?.loadTeachingVideo(moduleId)
            }

            R.id.ll_rpb_module
            -> {
                moduleId = 5
                viewModel?.loadTeachingVideo(moduleId)
            }

            R.id.ll_jhs_module
            -> {
                val datas = Bundle()
                datas.putInt("type", 4)
                RxBus.getInstance().post(StartBrotherEvent(VariousModulesFragment.newInstance(datas)))
            }

            R.id.ll_fuzq_module
            -> {
                moduleId = 7
                viewModel?.loadTeachingVideo(moduleId)
            }

            R.id.ll_yyg_module
            -> {
                moduleId = 2
                viewModel?.loadTeachingVideo(moduleId)
            }

            R.id.ll_mei_module
            -> {
                moduleId = 14
                viewModel?.loadTeachingVideo(moduleId)
            }

            R.id.ll_elm_module
            -> {
                moduleId = 15
                viewModel?.loadTeachingVideo(moduleId)

            }

            R.id.ll_jiu_module//9.9元包邮
            -> {
                RxBus.getInstance().post(StartBrotherEvent(NineDollarSectionFragment.newInstance()))

            }

            R.id.ll_banjia_module
            -> {
                val data2 = Bundle()
                data2.putInt("status", 0)
                RxBus.getInstance().post(StartBrotherEvent(LimitedTimeSecondsKillFragment.newInstance(data2)))
            }

            R.id.ll_dae_module
            -> {
                val data2 = Bundle()
                RxBus.getInstance().post(StartBrotherEvent(BigStampsListFragment.newInstance(data2)))

            }

            R.id.btn_fab_home//返回顶部
            -> {
                // Resets the behavior offset to 0 and expands the bar with animation only when the
                // offset is not already 0, then installs AlwaysDragCallback. The cast throws
                // ClassCastException if the app bar's layout params are not
                // CoordinatorLayout.LayoutParams.
                val abl = this.view!!.findViewById<AppBarLayout>(R.id.appbar_layout)
                val layoutParams = abl.layoutParams
                val behavior = (layoutParams as CoordinatorLayout.LayoutParams).behavior
                if (behavior != null && behavior is AppBarLayout.Behavior) {
                    val appBarLayoutBehavior = behavior as AppBarLayout.Behavior
                    val topAndBottomOffset = appBarLayoutBehavior.topAndBottomOffset
                    if (topAndBottomOffset != 0) {
                        appBarLayoutBehavior.topAndBottomOffset = 0
                        this.view!!.findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(true, true)

                    }
                    // A new callback is installed on every click, including when the bar was
                    // already expanded.
                    appBarLayoutBehavior.setDragCallback(AlwaysDragCallback())

                }
            }

            R.id.btn_baimi_youxuan//白米优选
            -> {
                val data2 = Bundle()
                data2.putInt("goods_type", 1)
                RxBus.getInstance().post(StartBrotherEvent(BaiMiMallFragment.newInstance(data2)))
            }
        }
    }

    /**
     * Counterpart of onSupportVisible: switches the carousel through stopBannerLoop whenever the
     * fragment is hidden.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopBannerLoop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * canDrag returns true for every app bar, so touch drags can move the bar whenever the
     * behavior asks; installed from the back-to-top button.
     */
    internal class AlwaysDragCallback : AppBarLayout.Behavior.DragCallback() {

        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return true
        }
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments Bundle; all loading starts from the
         * lifecycle callbacks above.
         */
        fun newInstance(): HomeFreeFragment {
            val fragment = HomeFreeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment

        }
    }
}
