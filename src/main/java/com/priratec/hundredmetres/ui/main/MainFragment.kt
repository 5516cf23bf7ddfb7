/*
 * Builds the app's root screen. On first entry it creates the five tab fragments and loads them
 * into one container, with tab 0 shown. After a restore it finds the existing fragments and reads
 * back the saved tab index. Tab clicks swap the shown fragment and move the selected state along
 * the bottom bar. Each time the screen becomes visible, new clipboard text goes to the presenter's
 * judge request. Its reply leads either to a direct goods lookup in BaimiSearchDialog or to a shop
 * choice in EjectSearchDialog, and both paths end at ShoppingDetailsFragment. RxBus subscriptions
 * are keyed to this fragment and removed in onDestroyView.
 */
package com.priratec.hundredmetres.ui.main

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.EjectSearchEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.JudgeFromEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import com.priratec.hundredmetres.ui.home.FreeFragment
import com.priratec.hundredmetres.ui.home.HomeFragment
import com.priratec.hundredmetres.ui.home.MineFragment
import com.priratec.hundredmetres.ui.home.ShoppingCartFragment
import com.priratec.hundredmetres.ui.invite.InviteFriendFragment
import com.priratec.hundredmetres.widget.dialog.BaimiSearchDialog
import com.priratec.hundredmetres.widget.dialog.EjectSearchDialog
import kotlinx.android.synthetic.main.fragment_main.*

/**
 * The root screen: five bottom tabs, the host that starts every StartBrotherEvent's fragment, the
 * "user_logout" handler, and the search for goods text the user copied.
 */
class MainFragment : MVVMFragment<SearchPresenter>(), View.OnClickListener {

    companion object {
        fun newInstance(): MainFragment {
            val fragment = MainFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    // Index = tab position = child position in ll_main_bottom_tab.
    private val fragments = arrayOfNulls<BaseFragment>(5)

    // The index of the shown tab. It is saved in onSaveInstanceState and read back on restore, so
    // the same tab is shown again.
    private var currentTabIndex = 0

    /** The clipboard text last searched, so the same text is not searched again. */
    private var lastClipText: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun createViewModel(): SearchPresenter = SearchPresenter(mContext)

    // Fills the fragments array here rather than when the view is built. Both branches fill all
    // five slots, which switchTab relies on.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        if (savedInstanceState == null) {
            fragments[0] = HomeFragment.newInstance()
            fragments[1] = FreeFragment.newInstance()
            fragments[2] = InviteFriendFragment.newInstance()
            fragments[3] = ShoppingCartFragment.newInstance()
            fragments[4] = MineFragment.newInstance()
            // requireNoNulls passes because all five slots were set just above. The 0 makes
            // HomeFragment the one fragment shown at first, and the others are loaded hidden.
            loadMultipleRootFragment(R.id.fragment_container, 0, *fragments.requireNoNulls())
        } else {
            LogUtil.i("从系统恢复..................")
            // The children already exist in the child fragment manager after a restore, so they
            // are looked up by class. Creating them again would add duplicates.
            currentTabIndex = savedInstanceState.getInt("currentTabIndex")
            fragments[0] = findChildFragment(HomeFragment::class.java)
            fragments[1] = findChildFragment(FreeFragment::class.java)
            fragments[2] = findChildFragment(InviteFriendFragment::class.java)
            fragments[3] = findChildFragment(ShoppingCartFragment::class.java)
            fragments[4] = findChildFragment(MineFragment::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentTabIndex", currentTabIndex)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Marks the bottom-bar child at the current index as selected. Child positions match
        // fragment indexes.
        ll_main_bottom_tab.getChildAt(currentTabIndex).isSelected = true
        btn_container_home.setOnClickListener(this)
        btn_container_free.setOnClickListener(this)
        btn_container_invite.setOnClickListener(this)
        btn_container_cart.setOnClickListener(this)
        btn_container_mine.setOnClickListener(this)
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Started on the activity's top page, so that back returns to the page that asked.
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observe(StartBrotherEvent::class.java)
                .subscribe { event -> mActivity.start(event.targetFragment) })
        // Any String posted on the bus reaches this subscription, but only the exact text
        // "user_logout" triggers a logout.
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observe(String::class.java)
                .filter { it == "user_logout" }
                .subscribe { logout() })
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Runs only for text that checkClipboard recorded; if lastClipText is null, nothing
        // happens. Any kind other than 1 or 2 is ignored.
        observeData(viewModel?.getJudgeFromResult(), ValueListener<JudgeFromEntity> { result ->
            val text = lastClipText ?: return@ValueListener
            // 1: the app's own goods command; 2: goods text of another shop, whose shop the user picks.
            when (result.kind) {
                1 -> viewModel?.loadGoodsByCategory(text)
                2 -> showEjectSearchDialog(text)
            }
        })
        // Each goods result opens a new dialog. Closing it only dismisses it, while details
        // dismisses it and then opens the goods page.
        observeData(viewModel?.getGoodsByCategoryResult(), ValueListener<GoodsByCategoryEntity> { goods ->
            val dialog = BaimiSearchDialog(mContext)
            dialog.setListener(object : BaimiSearchDialog.OnBaimiSearchListener {
                override fun onClose() {
                    dialog.dismiss()
                }

                override fun onDetails() {
                    dialog.dismiss()
                    openGoodsDetails(goods)
                }
            })
            dialog.show()
        })
        // Only the first entry of the search result is opened; an empty list opens nothing.
        observeData(viewModel?.getEjectSearchResult(), ValueListener<EjectSearchEntity> { result ->
            result.info.firstOrNull()?.let { openGoodsDetails(it) }
        })
    }

    // Checks the clipboard every time this screen becomes visible, for example when returning from
    // another page. lastClipText stops the same text from being searched twice.
    override fun onSupportVisible() {
        super.onSupportVisible()
        checkClipboard()
    }

    /** Searches the text on the clipboard once; an empty clipboard or the same text does nothing. */
    private fun checkClipboard() {
        // Uses only the first clip item. Its text is trimmed, so " abc " and "abc" count as the
        // same text.
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = clipboard?.primaryClip
        if (clip == null || clip.itemCount == 0) return
        val text = clip.getItemAt(0).coerceToText(mContext)?.toString()?.trim()
        // lastClipText is set before the request is sent. So if the request fails, the same text
        // is not tried again until other text has been searched in between.
        if (text.isNullOrEmpty() || text == lastClipText) return
        lastClipText = text
        viewModel?.loadJudgeFrom(text)
    }

    private fun showEjectSearchDialog(text: String) {
        val dialog = EjectSearchDialog(mContext)
        dialog.setListener(object : EjectSearchDialog.OnEjectSearchListener {
            override fun onClose() {
                dialog.dismiss()
            }

            // The type the user picked in the dialog is sent with the remembered text.
            override fun onSearch(type: Int) {
                dialog.dismiss()
                viewModel?.loadEjectSearch(type, text)
            }
        })
        dialog.show()
    }

    private fun openGoodsDetails(goods: GoodsByCategoryEntity) {
        val bundle = Bundle()
        // status is always 1 here. The other arguments are copied from the goods entity, which is
        // also passed whole as a Parcelable.
        bundle.putInt("status", 1)
        bundle.putInt("type", goods.type)
        bundle.putString("good_id", goods.goods_id)
        bundle.putString("good_image", goods.goods_img)
        bundle.putString("cid", goods.cid)
        bundle.putString("category_name", goods.category_name)
        bundle.putString("supplier_code", goods.supplier_code)
        bundle.putParcelable("goodsDetailsData", goods)
        start(ShoppingDetailsFragment.newInstance(bundle))
    }

    /** Ends the session, closes every page above this one and shows the home tab. */
    private fun logout() {
        // Clears the stored token and user id, so HeaderInterceptor stops sending them. The local
        // session, the cookies and the LiteDao state are reset as well.
        val prefs = UserPrefs.instance
        prefs.isLoggedIn = false
        prefs.removeUserToken()
        prefs.removeUserId()
        LiteDao.refreshLiteDao()
        UserSession.clearUser()
        UserSession.clearCookies(mContext)
        mActivity?.dismissLoading()
        // Starting itself in SINGLETASK mode pops every fragment above this one. switchTab(0) then
        // shows the home tab, and does nothing if home is already shown.
        start(this, SINGLETASK)
        switchTab(0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_container_home -> switchTab(0)
            R.id.btn_container_free -> switchTab(1)
            R.id.btn_container_invite -> switchTab(2)
            R.id.btn_container_cart -> switchTab(3)
            R.id.btn_container_mine -> switchTab(4)
        }
    }

    private fun switchTab(position: Int) {
        // A click on the tab already shown does nothing, so the same fragment is never shown and
        // hidden at once.
        if (currentTabIndex == position) return
        // The first argument is shown and the second hidden. For example, going from tab 4 to tab
        // 0 shows HomeFragment and hides MineFragment.
        showHideFragment(fragments[position], fragments[currentTabIndex])
        ll_main_bottom_tab.getChildAt(currentTabIndex).isSelected = false
        ll_main_bottom_tab.getChildAt(position).isSelected = true
        currentTabIndex = position
    }

    // Drops both bus subscriptions added in subscribeEvents, so later events no longer reach a
    // view that is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getInstance().removeDisposables(this)
    }
}
