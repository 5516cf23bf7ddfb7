/*
 * Drives the invite-a-friend screen: a row of up to five progress crosses, a prize list, a record
 * list, and dialogs for rules, sharing, a QR code and a prize image. The presenter loads invite
 * info, the teaching video and the first page of records, and the observers registered in
 * onViewModelCreated copy each result into fields and lists and then redraw. Loads run on lazy
 * init, on pull-to-refresh after a one-second delay, and each time the fragment becomes visible
 * while logged in. The lists belong to the fragment and are handed to their adapters once, so
 * every later update clears and refills the same instances before notifying. Sharing sends the
 * image at teachingVideoUrl, and the WeChat paths download it on a background thread.
 */
package com.priratec.hundredmetres.ui.invite

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.InvitePrizeAdapter
import com.priratec.hundredmetres.adapter.InviteRecordAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.QQLoginListener
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.model.ChildInviteInfoEntity
import com.priratec.hundredmetres.model.InviteInfoEntity
import com.priratec.hundredmetres.model.InvitePrizeEntity
import com.priratec.hundredmetres.model.InviteRecordEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.widget.QrImageSaver
import com.priratec.hundredmetres.widget.ShareImageUtils
import com.priratec.hundredmetres.widget.dialog.CustomerServiceQrDialog
import com.priratec.hundredmetres.widget.dialog.InviteRulesDialog
import com.priratec.hundredmetres.widget.dialog.InviteWatchPriceDialog
import com.priratec.hundredmetres.widget.dialog.InviteWayDialog

import kotlinx.android.synthetic.main.fragment_invite_friend.*

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * 邀请好友
 */
class InviteFriendFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    /**
     * Index i holds the entry drawn as cross i+1, and onClick reads the img of the same index, so
     * order must match the crosses.
     */
    private val inviteInfoList = ArrayList<ChildInviteInfoEntity>()
    /**
     * This list and recordList are passed to their adapters on first setup and then mutated in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private val prizeList = ArrayList<InvitePrizeEntity>()
    private val recordList = ArrayList<InviteRecordEntity>()

    /**
     * Null means the list is not set up yet: the first setup call builds the adapter and later
     * calls only notify it.
     */
    private var prizeAdapter: InvitePrizeAdapter? = null
    private var recordAdapter: InviteRecordAdapter? = null
    /**
     * The wrappers show layout_invite_record_empty when the wrapped list has no items.
     */
    private var prizeWrapperAdapter: EmptyStateAdapter? = null
    private var recordWrapperAdapter: EmptyStateAdapter? = null
    /**
     * Each show method dismisses and replaces the previous instance held here, so at most one of
     * each dialog is tracked.
     */
    private var rulesDialog: InviteRulesDialog? = null
    private var shareDialog: InviteWayDialog? = null
    private var qrDialog: CustomerServiceQrDialog? = null
    private var imageDialog: InviteWatchPriceDialog? = null

    /**
     * These three are overwritten on every invite-info update; imgUrl feeds the QR dialog and
     * remarks the rules dialog, and both stay null until the first update arrives.
     */
    private var shareUrl: String? = null
    private var imgUrl: String? = null
    private var remarks: String? = null
    /**
     * This URL is the image that every option in the share dialog sends.
     */
    private var teachingVideoUrl: String? = null
    /**
     * Created on the first shareImageToQq call and reused afterwards.
     */
    private var tencentApi: Tencent? = null
    private var qqShareListener: QQLoginListener? = null

    companion object {

        /**
         * The arguments Bundle is empty, so the fragment needs no input to start.
         */
        fun newInstance(): InviteFriendFragment {
            val bundle = Bundle()
            val fragment = InviteFriendFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        // The four entry points that open further screens or dialogs get the login guard before
        // any content loads.
        UserSession.installLoginGuard(mContext, tv_invite_person_more)
        UserSession.installLoginGuard(mContext, tv_invite_rules)
        UserSession.installLoginGuard(mContext, iv_invite_share)
        UserSession.installLoginGuard(mContext, btn_login)
        (viewModel as InvitePresenter?)?.let {
            it.loadInviteInfo()
            it.loadTeachingVideo()
            it.loadInviteRecords(1)
        }
        if_refresh_layout.isRefreshing = false//初始为false
        //为SwipeRefreshLayout设置监听事件
        if_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light)
        if_refresh_layout.setProgressBackgroundColorSchemeColor(Color.WHITE)
        if_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The Handler is built inside the callback on the UI thread, so the delayed
                // runnable also runs there and may touch views directly.
                val handler = Handler()
                //刷新数据
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        (viewModel as InvitePresenter?)?.let {
                            it.loadInviteInfo()
                            it.loadTeachingVideo()
                            it.loadInviteRecords(1)
                        }
                        // The safe call skips the spinner if the view is gone when the delay ends;
                        // the spinner stops when the reloads are issued, not when their data
                        // arrives.
                        if_refresh_layout?.isRefreshing = false//设置停止刷新
                    }
                }, 1000)
            }
        })
    }

    /**
     * Runs each time the fragment becomes visible, so logging in or out elsewhere takes effect on
     * return without a manual refresh.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        val userPrefs = UserPrefs.instance
        if (userPrefs?.isLoggedIn == true) {
            (viewModel as InvitePresenter?)?.apply {
                loadInviteInfo()
                loadTeachingVideo()
                loadInviteRecords(1)
            }
            fl_now_login.setVisible(false)
            ll_invite_cross.setVisible(true)
        } else {
            // Clearing and then calling setup pushes empty lists through the adapters, building
            // them if needed, so their empty layout shows behind the login panel.
            prizeList.clear()
            setupPrizeList(prizeList)
            recordList.clear()
            setupRecordList(recordList)
            fl_now_login.setVisible(true)
            ll_invite_cross.setVisible(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invite_friend
    }

    override fun initView(bundle: Bundle?) {
        // On API 19 and above the rules label gets a top margin equal to the status bar height;
        // its existing layout params object is edited in place.
        if (Build.VERSION.SDK_INT >= 19) {
            val height = DeviceUtils.getStatusBarHeight(mContext)
            val invite_rules = tv_invite_rules.layoutParams as LinearLayout.LayoutParams
            invite_rules.topMargin = height
        }
        // Every click target routes to onClick, which tells them apart by view id.
        tv_invite_person_more.setOnClickListener(this)
        tv_invite_rules.setOnClickListener(this)
        iv_invite_share.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        iv_invite_cross1.setOnClickListener(this)
        iv_invite_cross2.setOnClickListener(this)
        iv_invite_cross3.setOnClickListener(this)
        iv_invite_cross4.setOnClickListener(this)
        iv_invite_cross5.setOnClickListener(this)
    }

    /**
     * The presenter is typed as BasePresenter here, so every use below casts it back to
     * InvitePresenter.
     */
    override fun createViewModel(): BasePresenter {
        return newViewModel()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Each invite-info update replaces the image URL, share URL and remarks, then rebuilds the
        // crosses and the prize list from the new data.
        observeData((viewModel as InvitePresenter?)?.getInviteInfoHolder(), object : ValueListener<InviteInfoEntity> {
            override fun accept(result: InviteInfoEntity) {
                val invitedInviteInfo = result.invite_info
                val invitePrize = result.invite_prize
                imgUrl = result.img_url
                shareUrl = result.share_url
                remarks = result.remarks
                inviteInfoList.clear()
                // Crosses are redrawn on every update, so an empty list hides them all.
                if (invitedInviteInfo != null && invitedInviteInfo.isNotEmpty()) {
                    inviteInfoList.addAll(invitedInviteInfo)
                }
                updateInviteCrosses(inviteInfoList)
                prizeList.clear()
                // The prize list is pushed to the adapter on every update, empty or not.
                if (invitePrize != null && invitePrize.isNotEmpty()) {
                    prizeList.addAll(invitePrize)
                }
                setupPrizeList(prizeList)
            }
        })
        // Only the URL is kept; the share dialog reads it when an option is chosen.
        observeData((viewModel as InvitePresenter?)?.getTeachingVideoHolder(), object : ValueListener<TeachingVideoEntity> {
            override fun accept(videoEntity: TeachingVideoEntity) {
                teachingVideoUrl = videoEntity.url
            }
        })
        // The whole received list replaces the current records, since only page 1 is requested in
        // this class.
        observeData((viewModel as InvitePresenter?)?.getInviteRecordsHolder(), object : ValueListener<List<InviteRecordEntity>> {
            override fun accept(recordEntities: List<InviteRecordEntity>) {
                recordList.clear()
                recordList.addAll(recordEntities)
                setupRecordList(recordList)
            }
        })
        // On this value the fragment hides the loading state, shows a toast saying the prize was
        // claimed, and then opens the QR dialog with the latest imgUrl.
        observeData((viewModel as InvitePresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(result: Any) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, "领取成功")
                showQrDialog()
            }
        })
        // The result is shown to the user as its toString text after the loading state is hidden.
        observeData((viewModel as InvitePresenter?)?.getResultHolder(), object : ValueListener<Any> {
            override fun accept(result: Any) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, result.toString())
            }
        })
        // This value only ends the loading state; the string itself is not shown.
        observeData((viewModel as InvitePresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(result: String) {
                mActivity.dismissLoading()
            }
        })
    }

    protected fun newViewModel(): InvitePresenter {
        return InvitePresenter(mContext)
    }

    /**
     * Every cross except the first has a connector dl_invite_cross(N-1) before it. All are hidden
     * first, then entry i reveals cross i+1 and, from the second entry on, that connector. Status
     * 0 picks the _g drawable and the first color, any other status the _h drawable and the
     * second. Example: statuses [1, 0, 1] draw cross1 as _h, cross2 as _g with dl1 in 0xFFDBDBDB,
     * cross3 as _h with dl2 in 0xFF9FA8DA; cross4, cross5, dl3 and dl4 stay invisible. Entries
     * past the fifth are ignored.
     */
    private fun updateInviteCrosses(list: ArrayList<ChildInviteInfoEntity>) {
        iv_invite_cross1.visibility = View.INVISIBLE
        dl_invite_cross1.visibility = View.INVISIBLE
        iv_invite_cross2.visibility = View.INVISIBLE
        dl_invite_cross2.visibility = View.INVISIBLE
        iv_invite_cross3.visibility = View.INVISIBLE
        dl_invite_cross3.visibility = View.INVISIBLE
        iv_invite_cross4.visibility = View.INVISIBLE
        dl_invite_cross4.visibility = View.INVISIBLE
        iv_invite_cross5.visibility = View.INVISIBLE
        for (i in 0 until list.size) {
            val inviteInfo = list[i]
            if (i == 0) {
                iv_invite_cross1.setVisible(true)
                if (inviteInfo.status == 0) {
                    iv_invite_cross1.setImageResource(R.drawable.ic_invite_cross1_g)
                } else {
                    iv_invite_cross1.setImageResource(R.drawable.ic_invite_cross1_h)
                }
            } else if (i == 1) {
                iv_invite_cross2.setVisible(true)
                dl_invite_cross1.setVisible(true)
                if (inviteInfo.status == 0) {
                    iv_invite_cross2.setImageResource(R.drawable.ic_invite_cross2_g)
                    dl_invite_cross1.setBackgroundColor(0xFFDBDBDB.toInt())
                } else {
                    iv_invite_cross2.setImageResource(R.drawable.ic_invite_cross2_h)
                    dl_invite_cross1.setBackgroundColor(0xFF9FA8DA.toInt())
                }
            } else if (i == 2) {
                iv_invite_cross3.setVisible(true)
                dl_invite_cross2.setVisible(true)
                if (inviteInfo.status == 0) {
                    iv_invite_cross3.setImageResource(R.drawable.ic_invite_cross3_g)
                    dl_invite_cross2.setBackgroundColor(0xFFDBDBDB.toInt())
                } else {
                    iv_invite_cross3.setImageResource(R.drawable.ic_invite_cross3_h)
                    dl_invite_cross2.setBackgroundColor(0xFF9FA8DA.toInt())
                }
            } else if (i == 3) {
                iv_invite_cross4.setVisible(true)
                dl_invite_cross3.setVisible(true)
                if (inviteInfo.status == 0) {
                    iv_invite_cross4.setImageResource(R.drawable.ic_invite_cross4_g)
                    dl_invite_cross3.setBackgroundColor(0xFFDBDBDB.toInt())
                } else {
                    iv_invite_cross4.setImageResource(R.drawable.ic_invite_cross4_h)
                    dl_invite_cross3.setBackgroundColor(0xFF9FA8DA.toInt())
                }
            } else if (i == 4) {
                iv_invite_cross5.setVisible(true)
                dl_invite_cross4.setVisible(true)
                if (inviteInfo.status == 0) {
                    iv_invite_cross5.setImageResource(R.drawable.ic_invite_cross5_g)
                    dl_invite_cross4.setBackgroundColor(0xFFDBDBDB.toInt())
                } else {
                    iv_invite_cross5.setImageResource(R.drawable.ic_invite_cross5_h)
                    dl_invite_cross4.setBackgroundColor(0xFF9FA8DA.toInt())
                }
            }
        }
    }

    /**
     * The list argument is used only on the first call; later calls just notify the wrapper and
     * rely on prizeList having been refilled in place.
     */
    private fun setupPrizeList(list: ArrayList<InvitePrizeEntity>) {
        if (prizeAdapter == null) {
            prizeAdapter = InvitePrizeAdapter(activity, list, R.layout.item_invite_prize)
            rv_prize_claim_list.layoutManager = LinearLayoutManager(mContext)
            // The decoration is added only inside this first-call branch, so rows get their
            // spacing exactly once.
            rv_prize_claim_list.addItemDecoration(PrizeItemDecoration())
            prizeWrapperAdapter = EmptyStateAdapter(mContext, prizeAdapter)
            prizeWrapperAdapter?.setEmptyView(R.layout.layout_invite_record_empty)
            rv_prize_claim_list.adapter = prizeWrapperAdapter
            prizeAdapter?.setOnPrizeReceiveListener(object: InvitePrizeAdapter.OnPrizeReceiveListener {
                // A claim tap passes the item's value on to submitFirstAction; the outcome comes
                // back through the presenter's observed holders.
                override fun onReceiveClick(integer: Int?) {
                    (viewModel as InvitePresenter?)?.submitFirstAction(integer)
                }
            })
        } else {
            prizeWrapperAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Same lazy build-then-notify pattern as setupPrizeList, without an item decoration.
     */
    private fun setupRecordList(list: ArrayList<InviteRecordEntity>) {
        if (recordAdapter == null) {
            recordAdapter = InviteRecordAdapter(mContext, list, R.layout.item_invite_record)
            rv_invite_person.layoutManager = LinearLayoutManager(mContext)
            recordWrapperAdapter = EmptyStateAdapter(mContext, recordAdapter)
            recordWrapperAdapter?.setEmptyView(R.layout.layout_invite_record_empty)
            rv_invite_person.adapter = recordWrapperAdapter
            recordAdapter?.setOnRecordReceiveListener(object: InviteRecordAdapter.OnRecordReceiveListener {
                // A receive tap in a record row passes its value on to submitSecondAction.
                override fun onReceiveClick(integer: Int?) {
                    (viewModel as InvitePresenter?)?.submitSecondAction(integer)
                }
            })
        } else {
            recordWrapperAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the image of one cross entry; a null url leaves the default placeholder drawable in
     * place.
     */
    private fun showImageDialog(url: String?) {
        if (imageDialog != null) {
            imageDialog?.dismiss()
            imageDialog = null
        }
        imageDialog = InviteWatchPriceDialog(activity)
        ToastUtils.loadImage(activity, imageDialog?.findViewById(R.id.iv_price_img), url, R.drawable.default_image_place, 4)
        imageDialog?.setListener(object : InviteWatchPriceDialog.OnWatchPriceListener {
            override fun onClose() {
                imageDialog?.dismiss()
            }
        })
        // With cancel and outside-touch disabled, only the listener's onClose can dismiss this
        // dialog; the same holds for the other three dialogs.
        imageDialog?.setCancelable(false)
        imageDialog?.setCanceledOnTouchOutside(false)
        imageDialog?.show()
    }

    private fun showRulesDialog() {
        if (rulesDialog != null) {
            rulesDialog?.dismiss()
            rulesDialog = null
        }
        rulesDialog = InviteRulesDialog(activity)
        // Remarks is null until invite info arrives, so the rules text is empty if opened before
        // then.
        rulesDialog?.findViewById<TextView>(R.id.tv_dialog_rules)?.text = remarks
        rulesDialog?.setListener(object : InviteRulesDialog.OnInviteRulesListener {
            override fun onClose() {
                rulesDialog?.dismiss()
            }
        })
        rulesDialog?.setCancelable(false)
        rulesDialog?.setCanceledOnTouchOutside(false)
        rulesDialog?.show()
    }

    /**
     * Every option sends teachingVideoUrl and then dismisses the dialog: WeChat chat and Moments
     * go through the local thread-based methods, QQ and Qzone through ShareImageUtils with 1 and
     * 2, and the poster option saves the image.
     */
    private fun showShareDialog() {
        if (shareDialog != null) {
            shareDialog?.dismiss()
            shareDialog = null
        }
        shareDialog = InviteWayDialog(activity)
        shareDialog?.setListener(object : InviteWayDialog.OnInviteWayListener {
            override fun onClose() {
                shareDialog?.dismiss()
            }

            override fun onWechatShare() {
                val url = UserSession.userInfo.popularize_url
                shareToWeChatSession(teachingVideoUrl)
                shareDialog?.dismiss()
            }

            override fun onFriendsShare() {
                val url = UserSession.userInfo.popularize_url
                shareToWeChatTimeline(teachingVideoUrl)
                shareDialog?.dismiss()
            }

            override fun onQqShare() {
                val url = UserSession.userInfo.popularize_url
                ShareImageUtils.shareImage((activity as Activity), teachingVideoUrl, 1)
                shareDialog?.dismiss()
            }

            override fun onQzoneShare() {
                val url = UserSession.userInfo.popularize_url
                ShareImageUtils.shareImage((activity as Activity), teachingVideoUrl, 2)
                shareDialog?.dismiss()
            }

            override fun onPostersDownload() {
                QrImageSaver.saveQrImage(activity, teachingVideoUrl)
                shareDialog?.dismiss()
            }
        })
        shareDialog?.setCancelable(false)
        shareDialog?.setCanceledOnTouchOutside(false)
        shareDialog?.show()
    }

    /**
     * Opened after a successful claim. Save dismisses the dialog before handing imgUrl to
     * QrImageSaver.
     */
    private fun showQrDialog() {
        if (qrDialog != null) {
            qrDialog?.dismiss()
            qrDialog = null
        }
        qrDialog = CustomerServiceQrDialog(activity)
        ToastUtils.loadImage(activity, qrDialog?.findViewById(R.id.iv_qr), imgUrl, R.drawable.default_image_place, 4)
        qrDialog?.setListener(object : CustomerServiceQrDialog.OnQrDialogListener {
            override fun onClose() {
                qrDialog?.dismiss()
            }

            override fun onSaveQr() {
                qrDialog?.dismiss()
                QrImageSaver.saveQrImage(activity, imgUrl)
            }
        })
        qrDialog?.setCancelable(false)
        qrDialog?.setCanceledOnTouchOutside(false)
        qrDialog?.show()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_invite_person_more -> {
                // The next screen is opened by posting an event with a new
                // InvitePersonMoreFragment on RxBus, not by starting it from here.
                RxBus.getInstance().post(StartBrotherEvent(InvitePersonMoreFragment.newInstance() as BaseFragment))
            }
            R.id.tv_invite_rules -> {
                showRulesDialog()
            }
            R.id.iv_invite_share -> {
                showShareDialog()
            }
            R.id.iv_invite_cross1 -> {
                // The five cross cases read inviteInfoList at their own index; updateInviteCrosses
                // leaves any cross beyond the list's size invisible.
                val url = inviteInfoList[0].img
                showImageDialog(url)
            }
            R.id.iv_invite_cross2 -> {
                val url = inviteInfoList[1].img
                showImageDialog(url)
            }
            R.id.iv_invite_cross3 -> {
                val url = inviteInfoList[2].img
                showImageDialog(url)
            }
            R.id.iv_invite_cross4 -> {
                val url = inviteInfoList[3].img
                showImageDialog(url)
            }
            R.id.iv_invite_cross5 -> {
                val url = inviteInfoList[4].img
                showImageDialog(url)
            }
        }
    }

    /**
     * 分享图片
     */
    private fun shareToWeChatSession(imgUrl: String?) {
        // A fresh WXAPI is built on each call. The download and encode run on a new thread because
        // downloadBitmap does blocking network I/O, which Android does not allow on the main
        // thread.
        val api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true)
        val thread = Thread(object : Runnable {
            override fun run() {
                //从网络获取图片
                val bitmap = downloadBitmap(imgUrl) ?: return
                //初始化WXImageObject和WXMediaMessage对象
                val imgObject = WXImageObject(bitmap)
                val msg = WXMediaMessage()
                msg.mediaObject = imgObject
                //设置缩略图
                val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                // The full bitmap is recycled only after both WXImageObject and the 150x150
                // thumbnail have been built from it.
                bitmap?.recycle()
                // needRecycle true frees the thumbnail right after it is encoded into thumbData.
                msg.thumbData = bitmapToBytes(thumbBmp, true)
                val req = SendMessageToWX.Req()
                req.message = msg
                //发送给好友
                req.scene = SendMessageToWX.Req.WXSceneSession
                api.sendReq(req)
            }
        })
        thread.start()
    }

    /**
     * 分享图片
     */
    private fun shareToWeChatTimeline(imgUrl: String?) {
        // Identical to shareToWeChatSession except that the request targets WXSceneTimeline.
        val api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true)
        val thread = Thread(object : Runnable {
            override fun run() {
                //从网络获取图片
                val bitmap = downloadBitmap(imgUrl) ?: return
                //初始化WXImageObject和WXMediaMessage对象
                val imgObject = WXImageObject(bitmap)
                val msg = WXMediaMessage()
                msg.mediaObject = imgObject
                //设置缩略图
                val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                bitmap?.recycle()
                msg.thumbData = bitmapToBytes(thumbBmp, true)
                val req = SendMessageToWX.Req()
                req.message = msg
                //朋友圈发送
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                api.sendReq(req)
            }
        })
        thread.start()
    }

    /**
     * 分享图片至QQ
     */
    fun shareImageToQq(bmpUrl: String?,qqSpace: Int,mContext: Activity){
        // A new listener is made on each call, while tencentApi is reused once created. The two
        // branches build the same Bundle and differ only in cflag: 2 when qqSpace is 1, and 1 for
        // any other value.
        qqShareListener = QQLoginListener(mContext)
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", mContext)
        }
        if (qqSpace == 1) {
            val params = Bundle()
            params.putInt("req_type", 5)
            params.putString("imageLocalUrl", bmpUrl)
            params.putInt("cflag", 2)
            tencentApi?.shareToQQ(mContext,params,qqShareListener)
        } else {
            val params = Bundle()
            params.putInt("req_type", 5)
            params.putString("imageLocalUrl", bmpUrl)
            params.putInt("cflag", 1)
            tencentApi?.shareToQQ(mContext, params, qqShareListener)
        }
    }

    /**
     * Blocking download of the image at url, so call it only off the main thread. A null or
     * malformed url returns null from the first catch; an I/O failure, or data that BitmapFactory
     * cannot decode, also ends in null.
     */
    fun downloadBitmap(url: String?): Bitmap? {
        var urlConn: URL? = null
        var weChatBitmap: Bitmap? = null
        try {
            urlConn = URL(url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        }
        try {
            val mHttpURLConnection = urlConn!!.openConnection() as HttpURLConnection
            mHttpURLConnection.doInput = true
            mHttpURLConnection.connect()
            val getStream = mHttpURLConnection.inputStream
            weChatBitmap = BitmapFactory.decodeStream(getStream)
            getStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return weChatBitmap
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value 100 has no effect.
     * Recycling before toByteArray is safe because the encoded bytes already sit in output.
     */
    fun bitmapToBytes(bitmap: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bitmap.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
