/*
 * Backs the home screen by fetching banners, the notice, recent orders, a new coupon and
 * order-card info, and by receiving cards and cancelling orders, then publishing each result into
 * its own lazily created ObservableValue for the view to observe. List and notice loads go through
 * ResultCache.loadWithCache with a key and a Gson type, while the coupon, card and cancel calls
 * use the service observable directly. Each request is moved onto the I/O schedulers and consumed
 * by a ResultObserver whose onSuccess fills the matching value. Some failures are only logged,
 * others go into a dedicated error value or the shared stringValue.
 */
package com.priratec.hundredmetres.ui.home

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderCardInfoEntity
import com.priratec.hundredmetres.model.OrderListEntity
import io.reactivex.functions.Consumer
import java.lang.reflect.Type

/**
 * package:com.priratec.hundredmetres.ui.home
 */
class HomePresenter(context: Context) : BasePresenter(context) {
    /**
     * The server message from the last cancelOrder response. The doOnNext step writes it and the
     * later onSuccess reads it for the toast.
     */
    private var message: String? = null
    /**
     * Each ObservableValue field stays null until its getter first runs. Callbacks also write
     * through the getters, so a result is kept even if the view has not asked yet, and every
     * caller gets the same instance afterwards.
     */
    private var bannerList: ObservableValue<List<BannerListEntity>>? = null
    private var noticeList: ObservableValue<List<String>>? = null
    private var orderList: ObservableValue<List<OrderListEntity>>? = null
    private var coupon: ObservableValue<CouponListEntity>? = null
    private var couponError: ObservableValue<String>? = null
    private var orderCard: ObservableValue<OrderCardInfoEntity>? = null
    private var orderCardError: ObservableValue<Any>? = null
    private var actionResult: ObservableValue<Any>? = null

    /**
     * A TypeToken subclass keeps the full generic type HttpResult<List<BannerListEntity>>, which
     * erasure would otherwise drop. It is handed to loadWithCache together with the cache key.
     */
    private class BannerListTypeToken : TypeToken<HttpResult<List<BannerListEntity>>>()

    fun loadBannerList(bannerType: Int) {
        /**
         * The key includes the parameter, so each banner type gets its own cache entry: bannerType
         * 2 gives "getBannerList?bannerType=2".
         */
        val cacheKey: String = "getBannerList?bannerType=$bannerType"
        val typeToken: Type = BannerListTypeToken().type
        ResultCache.loadWithCache(
            cacheKey,
            typeToken,
            ApiClient.service?.getBannerList(bannerType)
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<BannerListEntity>>() {
                override fun onSuccess(t: List<BannerListEntity>?) {
                    getBannerList()?.value = t
                }

                override fun onError(message: String?) {
                    // A failed banner load is only logged, so bannerList keeps whatever value it
                    // had before.
                    LogUtil.log("获取首页广告轮播失败>>>$message")
                }
            })
    }

    fun getBannerList(): ObservableValue<List<BannerListEntity>>? {
        if (bannerList == null) {
            bannerList = ObservableValue()
        }
        return bannerList
    }

    fun getNoticeList(): ObservableValue<List<String>>? {
        if (noticeList == null) {
            noticeList = ObservableValue()
        }
        return noticeList
    }

    fun getOrderList(): ObservableValue<List<OrderListEntity>>? {
        if (orderList == null) {
            orderList = ObservableValue()
        }
        return orderList
    }

    fun getCoupon(): ObservableValue<CouponListEntity>? {
        if (coupon == null) {
            coupon = ObservableValue()
        }
        return coupon
    }

    fun getCouponError(): ObservableValue<String>? {
        if (couponError == null) {
            couponError = ObservableValue()
        }
        return couponError
    }

    fun getOrderCard(): ObservableValue<OrderCardInfoEntity>? {
        if (orderCard == null) {
            orderCard = ObservableValue()
        }
        return orderCard
    }

    fun getOrderCardError(): ObservableValue<Any>? {
        if (orderCardError == null) {
            orderCardError = ObservableValue()
        }
        return orderCardError
    }

    fun getActionResult(): ObservableValue<Any>? {
        if (actionResult == null) {
            actionResult = ObservableValue()
        }
        return actionResult
    }

    private class NoticeMapTypeToken : TypeToken<HttpResult<Map<String, String>>>()
    /**
     * 加载首页公告
     */
    fun loadHomeNotice() {
        val typeToken: Type = NoticeMapTypeToken().type
        ResultCache.loadWithCache("getHomeNotice", typeToken, ApiClient.service?.getNotice())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<Map<String, String>>() {
                override fun onSuccess(t: Map<String, String>?) {
                    // A null map goes to onEmpty and leaves noticeList unchanged.
                    if (t == null) {
                        onEmpty()
                    } else {
                        val list = arrayListOf<String>()
                        val noticeStr = t["notice"]
                        // Only the "notice" entry is used. A missing or empty entry is replaced by
                        // a placeholder, so the published list always has exactly one item:
                        // {"notice":"A"} gives ["A"], and {} gives ["暂无公告!"].
                        if (noticeStr != null && noticeStr.isNotEmpty()) {
                            list.add(noticeStr)
                        } else {
                            list.add("暂无公告!")
                        }
                        getNoticeList()?.value = list
                    }
                }

                override fun onError(message: String?) {
                    LogUtil.log("获取首页公告失败>>>$message")
                }
            })
    }
    private class OrderListTypeToken : TypeToken<HttpResult<List<OrderListEntity>>>()
    /**
     * 加载首页订单
     */
    fun loadOrderList() {
        val typeToken: Type = OrderListTypeToken().type
        ResultCache.loadWithCache(
            "getOrderList",
            typeToken,
            ApiClient.service?.getSomeOrders()
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<OrderListEntity>>() {
                override fun onSuccess(t: List<OrderListEntity>?) {
                    getOrderList()?.value = t
                }

                override fun onError(message: String?) {
                    // Order-list errors go into the shared stringValue instead of a dedicated
                    // error value.
                    stringValue.value = message
                }
            })
    }

    /**
     * 加载新的优惠券
     */
    fun loadCoupon() {
        // If service is null the whole ?. chain is skipped, so no request is made and no callback
        // fires.
        ApiClient.service?.getNewCardInfo()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.run {
                subscribeWith(object : ResultObserver<CouponListEntity>() {
                    override fun onSuccess(t: CouponListEntity?) {
                        // A coupon without an id counts as empty and is never published, so
                        // observers of getCoupon only receive coupons that carry an id.
                        if (t?.id == null) {
                            onEmpty()
                        } else {
                            getCoupon()?.value = t
                        }
                    }

                    override fun onError(message: String?) {
                        LogUtil.log("获取新的优惠券失败$message")
                        // The error is both logged and posted, so the view can react to the
                        // failure.
                        getCouponError()?.value = message
                    }
                })
            }
    }
    /**
     * 获取订单卡片信息
     */
    fun loadOrderCardInfo() {
        ApiClient.service
            ?.getOrderCardInfo()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.run {
                subscribeWith(object : ResultObserver<OrderCardInfoEntity>() {
                    override fun onSuccess(t: OrderCardInfoEntity?) {
                        // A null body is silently ignored, and orderCard keeps its previous value.
                        t?.let {
                            getOrderCard()?.value = it
                        }
                    }

                    override fun onError(message: String?) {
                        getOrderCardError()?.value = message
                    }
                })
            }
    }

    fun loadCouponDetail(orderId: String?) {
        ApiClient.service
            ?.receiveCard(orderId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.run {
                subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        // Whatever receiveCard returns is passed through unchanged to
                        // actionResult.
                        getActionResult()?.value = t
                    }

                    override fun onError(message: String?) {
                        stringValue.value = message
                    }
                })
            }
    }

    fun cancelOrder(list: ArrayList<OrderListEntity>, item: OrderListEntity) {
        // item.order_number must be non-null when the service exists, because the !! throws before
        // any request is built.
        ApiClient.service
            ?.cancelOrder(item.order_number!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(object : Consumer<HttpResult<Any?>?> {
                // doOnNext runs for each emission before it reaches the subscriber, so message and
                // the list change are both in place by the time onSuccess shows the toast.
                override fun accept(result: HttpResult<Any?>?) {
                    result?.let {
                        if (it.isSuccess) {
                            // The caller's list is changed in place, and only when the server
                            // reports success. The message is recorded either way.
                            list.remove(item)
                        }
                        message = it.message
                    }
                }
            })
            ?.run {
                subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        // Shows the server message captured earlier rather than anything derived
                        // from t, then forwards t to objectValue.
                        ToastUtils.show(context, message)
                        objectValue.value = t
                    }

                    override fun onError(message: String?) {
                        stringValue.value = message
                    }
                })
            }
    }
}
