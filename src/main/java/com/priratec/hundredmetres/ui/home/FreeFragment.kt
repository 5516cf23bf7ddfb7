/*
 * Shows a tabbed pager of free-order product lists with a title bar, search, tutorial and
 * authorization entry points, all driven by a MallViewModel. Lazy init adds a login guard, asks
 * for runtime permissions, and requests categories via loadPlans(0) and the auth status via
 * loadTaobaoAuth. Four observers set up in onViewModelCreated handle the replies: the first
 * category list builds the child pages, pager adapter and indicator tabs once; the auth entity
 * toggles the login banner; objectValue and stringValue report login results. Login runs from
 * button, to confirm dialog, to AuthorizationDialog, to viewModel.login, with the activity's
 * loading overlay shown before the call and closed by those observers.
 */
package com.priratec.hundredmetres.ui.home

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.adapter.FreeTabPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.TaobaoAuthEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.free.FreeClassificationFragment
import com.priratec.hundredmetres.ui.free.HomeFreeFragment
import com.priratec.hundredmetres.ui.free.HomeOtherFreeFragment
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import com.priratec.hundredmetres.ui.free.tutorial.TutorialActivity
import com.priratec.hundredmetres.ui.mall.MallViewModel
import com.priratec.hundredmetres.widget.dialog.AuthorizationDialog

import kotlinx.android.synthetic.main.fragment_free.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//首页免单界面
class FreeFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    /**
     * Mirrors the latest list from the getCategories observer, which clears and refills it on
     * every emission, while pages are built from it only the first time.
     */
    private var categories = ArrayList<MarketCategoryEntity>()
    /**
     * Child pages in tab order: index 0 is the featured HomeFreeFragment, then one
     * HomeOtherFreeFragment per category, so tab i shows fragments[i].
     */
    private var fragments = ArrayList<Fragment>()

    /**
     * Lets onSupportVisible call loadPlans(0) only on its first logged-in pass, while
     * loadTaobaoAuth still runs on every pass.
     */
    private var isFirstVisible = true//第一次可见

    /**
     * Copied from tb_empower_status of each auth result; 1 hides the fl_tb_login banner and any
     * other value shows it.
     */
    private var empowerStatus = 0//授权状态
    /**
     * At most one dialog is kept; showLoadingDialog dismisses and drops any earlier one before
     * making a new one.
     */
    private var loadingDialog: AuthorizationDialog? = null

    companion object {
        /**
         * Attaches an empty arguments Bundle, so arguments is non-null on the new instance.
         */
        fun newInstance() = FreeFragment().apply {
            val b = Bundle()
            arguments = b
        }
    }

    /**
     * Stays null until the first category list arrives; once set, it is the flag that stops later
     * emissions from rebuilding pages and tabs.
     */
    private var binding: FragmentListPagerAdapter? = null

    override fun getLayoutId() = R.layout.fragment_free

    override fun createViewModel() = this.createPresenter()

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserSession.installLoginGuard(mContext, rl_free_classification)
        // Runs on every lazy init; a grant is ignored, and any denial shows a dialog that can open
        // the app's permission settings.
        requestPermissions()
        // onSupportVisible repeats these requests for logged-in users; all results arrive through
        // the observers in onViewModelCreated.
        viewModel?.loadPlans(0)
        viewModel?.loadTaobaoAuth()
    }

    private fun requestPermissions() {
        XXPermissions.with(activity)
            // 申请多个权限
            .permission(Permission.Group.STORAGE)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .permission(Permission.READ_PHONE_STATE)
            .request(object : OnPermission {

                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                }

                // The quick flag is not read; the same dialog appears for any denied set.
                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                    ConfirmDialogBuilder(mContext).builder().setTitle("温馨提示")
                        .setMessage("为了更优质的服务，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("带我去设置", View.OnClickListener {
                            XXPermissions.gotoPermissionSettings(mContext)
                        }).show()
                }
            })
    }

    /*授权dialog*/
    private fun showLoadingDialog() {
        // Replacing the old dialog first keeps repeated taps from stacking dialogs.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
        loadingDialog = AuthorizationDialog(activity)
        loadingDialog?.setListener(object : AuthorizationDialog.OnAuthorizationListener {
            // Only dismisses; the reference stays until the next showLoadingDialog replaces it.
            override fun onClose() {
                loadingDialog?.dismiss()
            }

            // type is not read, so every action starts the same login.
            override fun onAction(type: Int) {
                // This loading overlay is dismissed by the taobaoAuth, objectValue or stringValue
                // observer.
                mActivity!!.showLoading()
                // The result comes back through the objectValue observer on success or the
                // stringValue observer with a message.
                viewModel?.login()
                loadingDialog?.dismiss()
            }

        })
        // With back-press and outside-touch cancel both off, the dialog closes only through
        // onClose or onAction.
        loadingDialog?.setCancelable(false)
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.show()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Each navigation branch posts a StartBrotherEvent on RxBus carrying the target
            // fragment; the subscriber to that event performs the switch.
            R.id.rl_free_classification -> {//免单分类
                RxBus.getInstance().post(StartBrotherEvent(FreeClassificationFragment.newInstance()))
            }
            R.id.rl_search -> {//免单商品搜索
                val bundle = Bundle()
                bundle.putInt("type",1)
                RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(bundle)))
            }
            R.id.ll_teach_video -> {
                activity!!.startActivity(Intent(activity, TutorialActivity::class.java))
            }
            R.id.btn_authorization -> {//淘宝免单授权
                // The authorization dialog opens only from the positive button of this
                // confirmation.
                ConfirmDialogBuilder(mContext).builder().setMessage("是否进行淘宝授权登录?")
                    .setNegativeButton(mContext.getString(R.string.cancel), null)
                    .setPositiveButton(mContext.getString(R.string.confirm), View.OnClickListener {
                        showLoadingDialog()
                    }).setCancelable(false)
                    .show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than in onDestroyView keeps the subscription alive across view
        // recreation, which is why initView checks isRegistered before registering.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 收到粘性事件后淡入显示标题栏
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshAppBar(show: String) {
        // Sticky delivery on the main thread means a value posted before registration still
        // arrives once registered; "1" to "4" all fade the title bar in, and any other string is
        // ignored.
        when (show) {
            "1" -> {
                fadeIn(ll_title_bar)
            }
            "2" -> {
                fadeIn(ll_title_bar)
            }
            "3" -> {
                fadeIn(ll_title_bar)
            }
            "4" -> {
                fadeIn(ll_title_bar)
            }
        }
    }

    fun fadeIn(v: View) {
        // Fades from 0 to 1 over 1000 ms; the view is enabled even when showWithAlpha skips an
        // already visible view.
        showWithAlpha(v, 0.0f, 1.0f, 1000)
        v.isEnabled = true
    }

    //动画显示
    fun showWithAlpha(v: View, fromAlpha: Float, toAlpha: Float, withDuringTime: Long) {
        // Only a hidden view is animated, so repeated events do not restart the fade.
        if (v.visibility != View.VISIBLE) {
            v.visibility = View.VISIBLE
            val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
            alphaAnimation.duration = withDuringTime
            v.startAnimation(alphaAnimation)
        }
    }

    protected fun createPresenter(): MallViewModel {
        // createViewModel delegates here, so the view model is built with this fragment's context.
        return MallViewModel(this.mContext)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        rl_free_classification.setOnClickListener(this)
        rl_search.setOnClickListener(this)
        ll_teach_video.setOnClickListener(this)
        btn_authorization.setOnClickListener(this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads happen here only when UserPrefs reports a logged-in user.
        if (UserPrefs.instance?.isLoggedIn == true) {
            if (isFirstVisible) {
                isFirstVisible = false
                viewModel?.loadPlans(0)
            }
            viewModel?.loadTaobaoAuth()
        }
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getCategories, object : ValueListener<List<MarketCategoryEntity>> {
            override fun accept(value: List<MarketCategoryEntity>) {
                // Titles start with a fixed featured entry, then one per category, so titles.size
                // equals fragments.size.
                categories.clear()
                categories.addAll(value)
                val titles = ArrayList<String>()
                titles.add("精选")
                for (i in value.indices) {
                    // Names longer than 4 characters are cut to their first 2, e.g. a 6-character
                    // name gives 2 characters while a 4-character name stays whole; name must be
                    // non-null here.
                    if (value[i].name!!.length > 4) {
                        titles.add(value[i].name!!.substring(0, 2))
                    } else {
                        titles.add(value[i].name.toString())
                    }
                }

                // Built only once: later emissions refresh categories but the adapter, pages and
                // tab strip keep the first list.
                if (binding == null) {
                    // 初始化数据
                    val ja = Bundle()
                    ja.putInt("cid", 0)
                    // The featured page takes index 0, so page i above 0 gets the cid of
                    // categories[i - 1].
                    fragments.add(HomeFreeFragment.newInstance())//精选
                    for (i in categories.indices) {
                        val b = Bundle()
                        b.putInt("cid", categories[i].cid)
                        fragments.add(HomeOtherFreeFragment.newInstance(b))
                    }

                    val bf = FragmentListPagerAdapter(childFragmentManager, fragments)
                    binding = bf

                    vp_free.adapter = bf
                    // Keeps every page alive, since the limit equals the page count, e.g. 5
                    // categories give 6 titles and a limit of 6.
                    vp_free.offscreenPageLimit = titles.size
                    val commonNavigator = CommonNavigator(activity)
                    commonNavigator.setScrollPivotX(0.5f)
                    commonNavigator.setSmoothScroll(true)
                    commonNavigator.setFollowTouch(true)
                    commonNavigator.adapter = object : CommonNavigatorAdapter() {
                        // Returns the same count as the pager's pages, so each tab index maps to a
                        // page.
                        override fun getCount(): Int {
                            return titles.size
                        }

                        override fun getIndicator(context: Context): IPagerIndicator {
                            val indicator = LinePagerIndicator(context)
                            indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                            // The line is 3dp tall, exactly 50dp wide in MODE_EXACTLY, with 2dp
                            // corners, converted to pixels with UIUtil.dip2px.
                            indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat())
                            indicator.setLineWidth(UIUtil.dip2px(context, 50.0).toFloat())
                            indicator.setRoundRadius(UIUtil.dip2px(context, 2.0).toFloat())
                            indicator.setStartInterpolator(AccelerateInterpolator())
                            indicator.setEndInterpolator(DecelerateInterpolator(2.0f))
                            indicator.setColors(resources.getColor(R.color.white))
                            return indicator
                        }

                        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                            val commonPagerTitleView = ClipPagerTitleView(context)
                            commonPagerTitleView.setText(titles.get(index))
                            // dp2px converts 12dp to pixels before it is handed over as the text
                            // size.
                            commonPagerTitleView.setTextSize(dp2px(12f))
                            commonPagerTitleView.setTextColor(resources.getColor(R.color.colorIndicator))
                            commonPagerTitleView.setClipColor(resources.getColor(R.color.colorSort1))
                            commonPagerTitleView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // A tab click moves the pager; ViewPagerHelper.bind below
                                    // handles the other direction.
                                    vp_free.currentItem = index
                                }
                            })
                            return commonPagerTitleView
                        }
                    }
                    magic_indicator.setNavigator(commonNavigator)
                    // Forwards the pager's scroll and page selection to the indicator, so swiping
                    // moves the line and the clip colour.
                    ViewPagerHelper.bind(
                        magic_indicator,
                        vp_free
                    )
                }
            }
        })
        observeData(viewModel?.getTaobaoAuth(), object : ValueListener<TaobaoAuthEntity> {
            override fun accept(value: TaobaoAuthEntity) {
                // Each of these observers closes the overlay shown in onAction, whichever reply
                // arrives.
                mActivity!!.dismissLoading()
                empowerStatus = value.tb_empower_status

                if (empowerStatus == 1) {
                    fl_tb_login.setVisible(false)
                } else {
                    fl_tb_login.setVisible(true)
                }
            }

        })
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any) {
                // A success reloads the auth status, so the banner hides once the status becomes
                // 1.
                mActivity!!.dismissLoading()
                ToastUtils.show(mContext, "授权成功")
                viewModel?.loadTaobaoAuth()
            }

        })
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(value: String) {
                mActivity!!.dismissLoading()
                // The view model's message is shown unchanged as a toast.
                ToastUtils.show(mContext, value)
            }

        })
    }

    fun dp2px(dpValue: Float): Float {
        // Uses system display metrics, not this fragment's resources; e.g. 12dp at density 3.0
        // gives 36 pixels.
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics)
    }

}
