/*
 * Shows one goods item, loaded by the id passed in its arguments, and on a coupon tap checks
 * Taobao authorisation before fetching a goods URL. initView reads "goods_id" and "coupon_money".
 * onEnterAnimationEnd shows loading and asks the view model for the detail. Observers registered
 * in onViewModelCreated render each result. A tap on the coupon frame requests the auth status:
 * status 1 leads straight to loadGoodsUrl, and any other value leads to a confirm dialog whose
 * login success also calls loadGoodsUrl. The returned URL is copied to the clipboard before the
 * Taobao app is opened.
 */
package com.priratec.hundredmetres.ui.mall

import android.graphics.Paint
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.ClipboardManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import com.renvafen.utils.AppUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.ImagePagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsDetailEntity
import com.priratec.hundredmetres.model.TaobaoAuthEntity
import kotlinx.android.synthetic.main.fragment_goods_detail.*
import java.text.DecimalFormat

class GoodsDetailFragment : MVVMFragment<MallViewModel>(), View.OnClickListener {

    companion object {
        /**
         * Callers supply "goods_id" and "coupon_money" strings, which initView reads.
         */
        fun newInstance(args: Bundle): GoodsDetailFragment {
            val fragment = GoodsDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built on the first banner update and reused afterwards, so the page listener is attached
     * only once.
     */
    private var bannerAdapter: ImagePagerAdapter? = null

    /**
     * The first call creates and attaches the adapter and the page listener; later calls replace
     * the URLs and notify the adapter. Either way the counter is set to the first page, for
     * example "1/3" for three URLs.
     */
    private fun updateBanner(banner: ArrayList<String>) {
        if (bannerAdapter == null) {
            bannerAdapter = ImagePagerAdapter(context)
            bannerAdapter?.setImageUrls(banner)
            vp_goods_banner.adapter = bannerAdapter

            vp_goods_banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(i: Int) {
                    super.onPageSelected(i)
                    // The page index is zero-based, so page 0 of 4 reads "1/4".
                    tv_banner_count.text = String.format("%1\$s/%2\$s", i + 1, bannerAdapter?.count)
                }
            })
        } else {
            bannerAdapter?.setImageUrls(banner)
            bannerAdapter?.notifyDataSetChanged()
        }
        tv_banner_count.text = String.format("%1\$s/%2\$s", 1, banner.size)
    }

    private var goodsId: String? = null
    /**
     * The coupon amount comes from the arguments, not from the detail entity, and is shown as
     * given.
     */
    private var couponMoney: String? = null

    /**
     * Lazy, so the service is looked up on the first URL copy. This is the android.text
     * ClipboardManager, whose text property sets the clipboard contents.
     */
    private val clipboard by lazy {
        context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        UserSession.installLoginGuard(context, fl_goods_coupon)

        // Loading is dismissed by whichever observer next receives a detail or a message.
        mActivity.showLoading()
        viewModel?.loadGoodsDetail(goodsId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mActivity.dismissLoading()
    }

    override fun createViewModel(): MallViewModel {
        return MallViewModel(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })

        // A missing key leaves goodsId null, and it is passed on as-is to loadGoodsDetail and
        // loadGoodsUrl.
        goodsId = arguments.getString("goods_id")
        couponMoney = arguments.getString("coupon_money")
        fl_goods_coupon.setOnClickListener(this)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(viewModel?.getGoodsDetail(), object : ValueListener<GoodsDetailEntity> {
            override fun accept(entity: GoodsDetailEntity) {
                mActivity.dismissLoading()
                // A null banner list skips the update, so any earlier images stay.
                entity.banner?.let { updateBanner(it) }
                val price = SpannableString("¥" + entity.price)
                // The span covers index 0 to 1, only the "¥", shrinking it to 65% of the amount's
                // size.
                price.setSpan(RelativeSizeSpan(0.65f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_goods_price.text = price
                tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                tv_old_price.text = String.format("原价¥%1\$s", entity.market_price)
                tv_coupon_money.text = String.format("优惠券金额: %1\$s元", couponMoney)
                val sales = entity.sales
                // above 10000 the count is shown in units of ten thousand
                val str = "已售" + (if (sales > 10000) DecimalFormat(".00").format(sales / 10000f) + "万" else sales.toString()) + '件'
                val sales_span = SpannableString(str)
                // Indices 2 to length-1 skip the two-character prefix and the trailing "件",
                // colouring only the number. The literal exceeds Int range, so it is a Long, and
                // toInt keeps its ARGB bit pattern.
                sales_span.setSpan(CharacterStyle.wrap(ForegroundColorSpan(0xFFE93B2B.toInt())), 2, sales_span.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                tv_goods_sales.text = sales_span

                tv_goods_name.text = entity.goods_name
            }
        })
        observeData(viewModel?.getTaobaoAuth(), object : ValueListener<TaobaoAuthEntity> {
            override fun accept(entity: TaobaoAuthEntity) {
                mActivity.dismissLoading()
                // Only status 1 counts as authorised; any other value opens the dialog.
                if (entity.tb_empower_status == 1) {
                    mActivity.showLoading()
                    viewModel?.loadGoodsUrl(goodsId)
                } else {
                    // The dialog can't be dismissed by tapping outside it. Confirming shows
                    // loading and calls login, whose success arrives through objectValue.
                    ConfirmDialogBuilder(context)
                            .builder()
                            .setMessage("是否进行淘宝授权登录?")
                            .setNegativeButton(context.getString(R.string.cancel), null)
                            .setPositiveButton(context.getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                viewModel?.login()
                            })
                            .setCancelable(false)
                            .show()
                }
            }
        })
        observeData(viewModel?.getUrl(), object : ValueListener<String> {
            override fun accept(url: String?) {
                mActivity.dismissLoading()
                // The URL is copied before the app opens, so it is on the clipboard when Taobao
                // starts.
                clipboard.text = url
                AppUtils.openApp(context, "com.taobao.taobao", "暂未安装该App")
            }
        })
        // Treated as login success. It does not dismiss loading; the spinner shown by the confirm
        // button stays until the URL or a message arrives.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(any: Any?) {
                ToastUtils.show(context, "授权成功")
                viewModel?.loadGoodsUrl(goodsId)
            }
        })
        // Any message ends the spinner and is shown as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(msg: String) {
                mActivity.dismissLoading()
                ToastUtils.show(context, msg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_detail
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_goods_coupon -> {
                mActivity.showLoading()
                viewModel?.loadTaobaoAuth()
            }
        }
    }
}
