/*
 * Drives the personal-profile screen: a header with avatar, name and school, role-dependent entry
 * rows, order-count badges, and a set of rows whose taps open other screens by posting
 * StartBrotherEvent on RxBus. initView adjusts the top area for the status bar and routes every
 * row to onClick. onViewModelCreated subscribes to PersonViewModel results, and onLazyInitView
 * installs login guards and fills the header from the cached UserSession. onSupportVisible
 * switches between the logged-in and logged-out layouts and, when logged in, asks the view model
 * to refresh. qrDialog and qrUrl are shared between the invite observer and showQrDialog.
 */
package com.priratec.hundredmetres.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.R.id as ViewIds
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.InviteInfoEntity
import com.priratec.hundredmetres.model.OrderNumEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.UserInfoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.HighlightedActivity
import com.priratec.hundredmetres.ui.coupon.MyCouponFragment
import com.priratec.hundredmetres.ui.free.FeedBackFragment
import com.priratec.hundredmetres.ui.join.JoinCSFragment
import com.priratec.hundredmetres.ui.join.MyJoinFragment
import com.priratec.hundredmetres.ui.main.CSMainFragment
import com.priratec.hundredmetres.ui.main.DMMainFragment
import com.priratec.hundredmetres.ui.main.TAMMainFragment
import com.priratec.hundredmetres.ui.main.TMMainFragment
import com.priratec.hundredmetres.ui.message.MyMessageFragment
import com.priratec.hundredmetres.ui.order.MyOrderFragment
import com.priratec.hundredmetres.ui.person.MyInviteFragment
import com.priratec.hundredmetres.ui.person.PersonViewModel
import com.priratec.hundredmetres.ui.person.SettingFragment
import com.priratec.hundredmetres.ui.person.UserInfoFragment
import com.priratec.hundredmetres.widget.QrImageSaver
import com.priratec.hundredmetres.widget.dialog.CustomerServiceQrDialog

/**
 * Implements View.OnClickListener itself so one onClick serves all rows.
 */
class MineFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    /**
     * The customer-service QR dialog now shown, kept so a new request can dismiss it before
     * opening another.
     */
    private var qrDialog: CustomerServiceQrDialog? = null
    /**
     * Image address from the latest invite result; the observer must set it before showQrDialog
     * reads it for loading and saving.
     */
    private var qrUrl: String? = null

    companion object {
        /**
         * Attaches an empty arguments bundle so arguments is non-null, though no keys are read
         * here.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun createViewModel(): PersonViewModel? {
        return PersonViewModel(context)
    }

    /**
     * Every clickable row registered below is dispatched by onClick on its view id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // On KitKat and later the top area grows by the status bar height and the settings icon
        // moves down by the same amount. The casts require fl_mine_top to sit in a LinearLayout
        // and iv_my_setting in a FrameLayout, or a ClassCastException is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight: Int = DeviceUtils.getStatusBarHeight(context)
            val height = requireView().findViewById<View>(ViewIds.fl_mine_top).layoutParams as LinearLayout.LayoutParams
            // The layout params are changed in place; for example a 400 px frame with a 72 px
            // status bar becomes 472 px tall.
            height.height += statusBarHeight
            val margin = requireView().findViewById<View>(ViewIds.iv_my_setting).layoutParams as FrameLayout.LayoutParams
            margin.topMargin = statusBarHeight
        }
        requireView().findViewById<View>(ViewIds.iv_my_setting).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.ll_user_info).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_my_order).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_my_coupon).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_my_message).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_my_invite).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_my_role).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_my_join).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.fl_join_cs).setOnClickListener(this)
        // btn_login has no branch in onClick, so this handler does nothing for its taps.
        requireView().findViewById<View>(ViewIds.btn_login).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.rl_wait_create_order).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.rl_wait_sorting_order).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.rl_run_order).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.rl_completed_order).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.tv_watch_all_order).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.ll_config_service).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.ll_about_us).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.ll_help_center).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.ll_feed_back).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.ll_mine_tutorial).setOnClickListener(this)
    }

    /**
     * Registers one observer per PersonViewModel result; each callback reaches views through
     * requireView, so it relies on the view still existing when data arrives.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.userInfoResult, object : ValueListener<UserInfoEntity> {
            override fun accept(o: UserInfoEntity) {
                ToastUtils.loadImage(context, requireView().findViewById(ViewIds.iv_user_avatar), o.head_image, R.drawable.ic_user_avatar_default, 8)
                val tv_user_name = requireView().findViewById<TextView>(ViewIds.tv_user_name)
                tv_user_name.text = o.nickname
                val tv_user_uid = requireView().findViewById<TextView>(ViewIds.tv_user_uid)
                tv_user_uid.text = o.school_name
                // The numeric type decides which entry rows appear: 2 to 5 show the role row, 1
                // shows fl_my_join, and 2 also shows fl_join_cs. For example type 3 shows only the
                // role row with the label from the 3 branch, type 1 hides the role row and shows
                // fl_my_join, and type 0 or 6 hides all three rows.
                val role = o.type
                val fl_my_role = requireView().findViewById<LinearLayout>(ViewIds.fl_my_role)
                fl_my_role.setVisible(2 <= role && 5 >= role)
                val tv_my_role = requireView().findViewById<TextView>(ViewIds.tv_my_role)
                // The label picks one of four fixed texts for types 2 to 5; any other type gets
                // the final else text, though the row is then hidden.
                tv_my_role.text = if (3 == role) "运输员入口" else if (4 == role) "配送员入口" else if (5 == role) "理货员入口" else if (2 == role) "驿站入口" else "加入我们"
                val fl_my_join = requireView().findViewById<LinearLayout>(ViewIds.fl_my_join)
                fl_my_join.setVisible(1 == role)
                val fl_join_cs = requireView().findViewById<LinearLayout>(ViewIds.fl_join_cs)
                fl_join_cs.setVisible(2 == role)
            }
        })
        // A badge shows only when its count is above zero; completed orders have no badge here.
        // The text is set even when the badge is hidden.
        observeData(viewModel?.orderNumResult, object : ValueListener<OrderNumEntity> {
            override fun accept(o: OrderNumEntity) {
                val tv_wait_create_num = requireView().findViewById<TextView>(ViewIds.tv_wait_create_num)
                tv_wait_create_num.setVisible(o.wait_create_num > 0)
                val tv_wait_sorting_num = requireView().findViewById<TextView>(ViewIds.tv_wait_sorting_num)
                tv_wait_sorting_num.setVisible(o.wait_sorting_num > 0)
                val tv_run_num = requireView().findViewById<TextView>(ViewIds.tv_run_num)
                tv_run_num.setVisible(o.run_num > 0)
                // toString() + "" yields the plain decimal count, so 12 becomes "12".
                tv_wait_create_num.text = o.wait_create_num.toString() + ""
                tv_wait_sorting_num.text = o.wait_sorting_num.toString() + ""
                tv_run_num.text = o.run_num.toString() + ""
            }
        })
        // Teaching video results go to the shared VideoUrlOpener.
        observeData(viewModel?.teachingVideoResult, VideoUrlOpener)
        // This result carries a customer phone number; nothing happens when customer_tel is null.
        observeData(viewModel?.teachingVideoListResult, object : ValueListener<TeachingVideoEntity> {
            override fun accept(o: TeachingVideoEntity) {
                if (o.customer_tel != null) {
                    // A confirmation shows the number; its call button requests CALL_PHONE on each
                    // tap before dialing, since dialing needs that runtime permission.
                    ConfirmDialogBuilder(context).builder().setMessage(o.customer_tel).setNegativeButton(getString(R.string.cancel), null).setPositiveButton("呼叫", object : View.OnClickListener {
                        public override fun onClick(view: View) {
                            XXPermissions.with(activity)
                                    .permission("android.permission.CALL_PHONE")
                                    .request(object : OnPermission {
                                        public override fun hasPermission(granted: List<String?>, all: Boolean) {
                                            ToastUtils.callPhone(context, o.customer_tel)
                                        }

                                        // When denied, a second dialog explains the need and
                                        // offers a button that opens the app's permission
                                        // settings; no call is made.
                                        public override fun noPermission(denied: List<String?>, never: Boolean) {
                                            val ad = ConfirmDialogBuilder(context).builder()
                                                    .setTitle("温馨提示")
                                                    .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                        override fun onClick(view: View) {
                                                            XXPermissions.gotoPermissionSettings(context)
                                                        }
                                                    })
                                            ad.show()
                                        }
                                    })
                        }
                    }).show()
                }
            }
        })
        // A null invite result is ignored; otherwise the QR address is stored first because
        // showQrDialog reads it from the field rather than taking it as a parameter.
        observeData(viewModel?.inviteInfoResult, object : ValueListener<InviteInfoEntity> {
            override fun accept(o: InviteInfoEntity?) {
                if (o != null) {
                    qrUrl = o.img_url
                    showQrDialog()
                }
            }
        })
    }

    /**
     * Installs a login guard on every clickable row from initView except fl_my_role and
     * fl_join_cs; onSupportVisible hides those two whenever the user is logged out.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserSession.installLoginGuard(context, requireView().findViewById<ImageView>(ViewIds.iv_my_setting))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.ll_user_info))
        UserSession.installLoginGuard(context, requireView().findViewById<FrameLayout>(ViewIds.fl_my_order))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.fl_my_coupon))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.fl_my_message))
        UserSession.installLoginGuard(context, requireView().findViewById<FrameLayout>(ViewIds.fl_my_invite))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.fl_my_join))
        UserSession.installLoginGuard(context, requireView().findViewById<Button>(ViewIds.btn_login))
        UserSession.installLoginGuard(context, requireView().findViewById<RelativeLayout>(ViewIds.rl_wait_create_order))
        UserSession.installLoginGuard(context, requireView().findViewById<RelativeLayout>(ViewIds.rl_wait_sorting_order))
        UserSession.installLoginGuard(context, requireView().findViewById<RelativeLayout>(ViewIds.rl_run_order))
        UserSession.installLoginGuard(context, requireView().findViewById<RelativeLayout>(ViewIds.rl_completed_order))
        UserSession.installLoginGuard(context, requireView().findViewById<TextView>(ViewIds.tv_watch_all_order))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.ll_config_service))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.ll_about_us))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.ll_help_center))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.ll_feed_back))
        UserSession.installLoginGuard(context, requireView().findViewById<LinearLayout>(ViewIds.ll_mine_tutorial))
        // When logged in, the header and entry rows are filled from the cached
        // UserSession.userInfo with the same rules as the userInfoResult observer, so they hold
        // cached values until that observer overwrites them. Keep both blocks in step when
        // changing the role rules.
        if (UserPrefs.instance?.isLoggedIn == true) {
            val userInfo = UserSession.userInfo
            ToastUtils.loadImage(context, requireView().findViewById(ViewIds.iv_user_avatar), userInfo.head_image, R.drawable.ic_user_avatar_default, 8)
            val tv_user_name = requireView().findViewById<TextView>(ViewIds.tv_user_name)
            tv_user_name.text = userInfo.nickname
            val tv_user_uid = requireView().findViewById<TextView>(ViewIds.tv_user_uid)
            tv_user_uid.text = userInfo.school_name
            val role = userInfo.type
            val fl_my_role = requireView().findViewById<LinearLayout>(ViewIds.fl_my_role)
            fl_my_role.setVisible(2 <= role && 5 >= role)
            val tv_my_role = requireView().findViewById<TextView>(ViewIds.tv_my_role)
            tv_my_role.text = if (3 == role) "运输员入口" else if (4 == role) "配送员入口" else if (5 == role) "理货员入口" else if (2 == role) "驿站入口" else "加入我们"
            val fl_my_join = requireView().findViewById<LinearLayout>(ViewIds.fl_my_join)
            fl_my_join.setVisible(1 == role)
            val fl_join_cs = requireView().findViewById<LinearLayout>(ViewIds.fl_join_cs)
            fl_join_cs.setVisible(2 == role)
        }
    }

    /**
     * Rechecks the login state on every call and rebuilds the header for that state, so each
     * branch must set every view the other branch changes.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (UserPrefs.instance?.isLoggedIn == true) {
            // Logged in, the uid text gets 20 dp horizontal padding and a background shape while
            // keeping its vertical padding; the login banner hides and user info and order counts
            // are requested again.
            val padding = DensityUtil.dp2px(20)
            val tv_user_uid = requireView().findViewById<TextView>(ViewIds.tv_user_uid)
            tv_user_uid.setPadding(padding, tv_user_uid.paddingTop, padding, tv_user_uid.paddingBottom)
            tv_user_uid.setBackgroundResource(R.drawable.bg_mine_uid)
            val fl_now_login = requireView().findViewById<FrameLayout>(ViewIds.fl_now_login)
            fl_now_login.setVisible(false)
            viewModel?.refreshUserInfo()
            viewModel?.loadOrderCounts()
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_user_avatar).setImageResource(R.drawable.ic_user_avatar_default)
            val tv_user_name = requireView().findViewById<TextView>(ViewIds.tv_user_name)
            tv_user_name.setText("登录/注册")
            val tv_user_uid = requireView().findViewById<TextView>(ViewIds.tv_user_uid)
            tv_user_uid.setPadding(0, tv_user_uid.paddingTop, 0, tv_user_uid.paddingBottom)
            tv_user_uid.setBackgroundResource(R.drawable.transparent)
            tv_user_uid.setText("一键注册，体验更多功能")
            requireView().findViewById<LinearLayout>(ViewIds.fl_my_role).setVisible(false)
            requireView().findViewById<LinearLayout>(ViewIds.fl_my_join).setVisible(true)
            requireView().findViewById<LinearLayout>(ViewIds.fl_join_cs).setVisible(false)
            requireView().findViewById<FrameLayout>(ViewIds.fl_now_login).setVisible(true)
            requireView().findViewById<TextView>(ViewIds.tv_wait_create_num).setVisible(false)
            requireView().findViewById<TextView>(ViewIds.tv_wait_sorting_num).setVisible(false)
            requireView().findViewById<TextView>(ViewIds.tv_run_num).setVisible(false)
        }
    }

    /**
     * Maps each view id to a destination; most post a StartBrotherEvent carrying a new fragment on
     * RxBus instead of starting it here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Settings and user info open fresh fragment instances on every tap.
            R.id.iv_my_setting -> RxBus.getInstance().post(StartBrotherEvent(SettingFragment()))
            R.id.ll_user_info -> RxBus.getInstance().post(StartBrotherEvent(UserInfoFragment()))
            R.id.fl_my_coupon -> RxBus.getInstance().post(StartBrotherEvent(MyCouponFragment.newInstance(Bundle().apply {
                putInt("kind", 1)
            })))
            R.id.fl_my_message -> RxBus.getInstance().post(StartBrotherEvent(MyMessageFragment()))
            R.id.fl_my_order -> RxBus.getInstance().post(StartBrotherEvent(MyOrderFragment()))
            // The four order rows open MyOrderFragment with type 0 to 3 in its arguments, while
            // fl_my_order and tv_watch_all_order open it with no arguments.
            R.id.rl_wait_create_order -> RxBus.getInstance().post(StartBrotherEvent(MyOrderFragment.newInstance(Bundle().apply {
                putInt("type", 0)
            })))
            R.id.rl_wait_sorting_order -> RxBus.getInstance().post(StartBrotherEvent(MyOrderFragment.newInstance(Bundle().apply {
                putInt("type", 1)
            })))
            R.id.rl_run_order -> RxBus.getInstance().post(StartBrotherEvent(MyOrderFragment.newInstance(Bundle().apply {
                putInt("type", 2)
            })))
            R.id.rl_completed_order -> RxBus.getInstance().post(StartBrotherEvent(MyOrderFragment.newInstance(Bundle().apply {
                putInt("type", 3)
            })))
            R.id.tv_watch_all_order -> RxBus.getInstance().post(StartBrotherEvent(MyOrderFragment()))
            R.id.fl_my_invite -> RxBus.getInstance().post(StartBrotherEvent(MyInviteFragment()))
            // These three rows only start view model loads; this handler opens nothing for them
            // itself.
            R.id.ll_about_us -> viewModel?.loadTeachingVideo(3)
            R.id.ll_help_center -> viewModel?.loadTeachingVideo(4)
            R.id.ll_config_service -> viewModel?.loadInviteInfo()
            // Types 2 to 5 each open their own main fragment; any other type does nothing,
            // matching the row being hidden for those types.
            R.id.fl_my_role -> {
                when (UserSession.userInfo.type) {
                    2 -> RxBus.getInstance().post(StartBrotherEvent(CSMainFragment()))
                    3 -> RxBus.getInstance().post(StartBrotherEvent(TMMainFragment()))
                    4 -> RxBus.getInstance().post(StartBrotherEvent(DMMainFragment()))
                    5 -> RxBus.getInstance().post(StartBrotherEvent(TAMMainFragment()))
                }
            }
            // fl_join_cs and fl_my_join share the same branching: type 2 opens JoinCSFragment with
            // business_type 1, and any other type opens MyJoinFragment.
            R.id.fl_join_cs -> when (UserSession.userInfo.type) {
                2 -> {
                    RxBus.getInstance().post(StartBrotherEvent(JoinCSFragment.newInstance(Bundle().apply {
                        putInt("business_type", 1)
                    })))
                }
                else -> RxBus.getInstance().post(StartBrotherEvent(MyJoinFragment()))
            }
            R.id.fl_my_join -> when (UserSession.userInfo.type) {
                2 -> {
                    RxBus.getInstance().post(StartBrotherEvent(JoinCSFragment.newInstance(Bundle().apply {
                        putInt("business_type", 1)
                    })))
                }
                else -> RxBus.getInstance().post(StartBrotherEvent(MyJoinFragment()))
            }
            // The tutorial is the only destination started as an Activity through an Intent.
            R.id.ll_mine_tutorial -> {
                val intent = Intent(activity, HighlightedActivity::class.java)
                startActivity(intent)
            }
            R.id.ll_feed_back -> RxBus.getInstance().post(StartBrotherEvent(FeedBackFragment.newInstance()))
        }
    }

    /**
     * Replaces any open QR dialog with a new one showing qrUrl, so at most one is tracked at a
     * time.
     */
    private fun showQrDialog() {
        // Dismiss runs before the reference is dropped so the old dialog does not stay on screen
        // untracked.
        if (qrDialog != null) {
            qrDialog?.dismiss()
            qrDialog = null
        }
        // A new dialog is built for each result, so its image and listener use the current qrUrl.
        qrDialog = CustomerServiceQrDialog(activity)
        val image = qrDialog?.findViewById<ImageView>(R.id.iv_qr)
        // The image is loaded from qrUrl into the dialog's iv_qr view, with default_image_place as
        // placeholder.
        ToastUtils.loadImage(activity, image, qrUrl, R.drawable.default_image_place, 4)
        qrDialog?.setListener(object : CustomerServiceQrDialog.OnQrDialogListener {
            public override fun onClose() {
                qrDialog?.dismiss()
            }

            // Saving closes the dialog first and then saves the image from qrUrl, not from the
            // loaded view.
            public override fun onSaveQr() {
                qrDialog?.dismiss()
                QrImageSaver.saveQrImage(activity, qrUrl)
            }
        })
        // Back presses and outside touches cannot close it, so only the close and save buttons end
        // the dialog.
        qrDialog?.setCancelable(false)
        qrDialog?.setCanceledOnTouchOutside(false)
        qrDialog?.show()
    }
}
