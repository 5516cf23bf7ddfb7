package com.priratec.hundredmetres.ui.free

import android.content.Context
import com.renvafen.utils.h
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.HomeActiveInfoEntity
import com.priratec.hundredmetres.model.OrderCardInfoEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import java.lang.reflect.Type

/**
 * 首页
 */

class HomePresenter constructor(context: Context) : BasePresenter(context) {

    /**
     * Each field stays null until its getter first creates it. After that, the same instance is
     * returned.
     */
    private var homeActiveInfoData: ObservableValue<HomeActiveInfoEntity>? = null
    private var bannerListData: ObservableValue<List<BannerListEntity>>? = null
    private var teachingVideoData: ObservableValue<TeachingVideoEntity>? = null
    private var orderCardData: ObservableValue<OrderCardInfoEntity>? = null
    /**
     * Filled by loadOrderCard with the error message. It is declared as Any, but only a String is
     * stored.
     */
    private var orderCardErrorData: ObservableValue<Any>? = null
    private var couponListData: ObservableValue<CouponListEntity>? = null
    private var couponErrorData: ObservableValue<String>? = null
    /**
     * Receives whatever body receiveCard returns, so it is untyped.
     */
    private var couponData: ObservableValue<Any>? = null


    /**
     * @param couponId 兑换一张新的优惠券
     */
    fun useCoupon(couponId: String) {
        // If getApiService returns null, the whole chain is skipped and nothing is published or
        // reported.
        ApiClient.service?.receiveCard(couponId)?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<Any?>() {
                    // A null body is published as is, unlike most loads here, which route null to
                    // onEmpty.
                    override fun onSuccess(entity: Any?) {
                        getCouponLiveData()?.value = entity
                    }

                    override fun onError(msg: String) {
                        stringValue.value = msg
                    }
                })

    }

    /**
     * 首页广告轮播
     */
    fun loadBannerList(bannerType: Int) {
        // There is one cache entry per banner type; bannerType 1 gives
        // "getBannerList?bannerType=1".
        val cacheKey = "getBannerList?bannerType=$bannerType"
        val type: Type = BannerListType().type
        val observer = object : ResultObserver<List<BannerListEntity>?>() {
            override fun onSuccess(entity: List<BannerListEntity>?) {
                // Null is published too, so observers must handle a missing banner list.
                getBannerListLiveData()?.value = entity
            }

            override fun onError(msg: String) {
                // Failures go only to h.ʻ; stringValue is left untouched.
                h.ʻ("获取首页广告轮播失败>>>$msg")
            }
        }
        val observable = ApiClient.service?.getBannerList(bannerType)

        // Banners are served through ResultCache. The other home requests go straight to the API
        // without a cache key.
        ResultCache.loadWithCache<List<BannerListEntity>>(cacheKey, type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(observer)
    }

    /**
     * 首页，活动
     */
    fun getHomeActiveInfoLiveData(): ObservableValue<HomeActiveInfoEntity>? {
        if (homeActiveInfoData == null) {
            homeActiveInfoData = ObservableValue()
        }
        return homeActiveInfoData
    }


    /**
     * 首页，加载 教程视频webView加载地址
     */
    fun loadTeachingVideo(categoryType: Int) {
        // There is no cache here; every call issues a fresh request.
        ApiClient.service?.getWebActiveUrl(categoryType)?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<TeachingVideoEntity?>() {
                    override fun onSuccess(t: TeachingVideoEntity?) {
                        if (t == null) {
                            onEmpty()
                        } else {
                            getTeachingVideoLiveData()?.value = t
                        }
                    }

                    override fun onError(msg: String) {
                        stringValue.value = msg
                    }
                })
    }

    fun getBannerListLiveData(): ObservableValue<List<BannerListEntity>>? {
        if (bannerListData == null) {
            bannerListData = ObservableValue()
        }
        return bannerListData
    }

    fun getTeachingVideoLiveData(): ObservableValue<TeachingVideoEntity>? {
        if (teachingVideoData == null) {
            teachingVideoData = ObservableValue()
        }
        return teachingVideoData
    }

    fun getOrderCardLiveData(): ObservableValue<OrderCardInfoEntity>? {
        if (orderCardData == null) {
            orderCardData = ObservableValue()
        }
        return orderCardData
    }

    fun getOrderCardErrorLiveData(): ObservableValue<Any>? {
        if (orderCardErrorData == null) {
            orderCardErrorData = ObservableValue()
        }
        return orderCardErrorData
    }

    fun getCouponListLiveData(): ObservableValue<CouponListEntity>? {
        if (couponListData == null) {
            couponListData = ObservableValue()
        }
        return couponListData
    }

    fun getCouponErrorLiveData(): ObservableValue<String>? {
        if (couponErrorData == null) {
            couponErrorData = ObservableValue()
        }
        return couponErrorData
    }

    fun getCouponLiveData(): ObservableValue<Any>? {
        if (couponData == null) {
            couponData = ObservableValue()
        }
        return couponData
    }


    fun loadHomeActiveInfo() {
        ApiClient.service?.getHomeInfo()?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<HomeActiveInfoEntity?>() {
                    override fun onSuccess(entity: HomeActiveInfoEntity?) {
                        if (entity == null) {
                            onEmpty()
                        } else {
                            getHomeActiveInfoLiveData()?.value = entity
                        }
                    }

                    override fun onError(msg: String) {
                        stringValue.value = msg
                    }
                })
    }

    /**
     * 获取订单卡片信息
     */
    fun loadOrderCard() {
        // Errors go to getOrderCardErrorLiveData instead of stringValue. A null body is dropped
        // without calling onEmpty, so the last card stays published.
        ApiClient.service?.getOrderCardInfo()?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(object : ResultObserver<OrderCardInfoEntity?>() {
            override fun onSuccess(t: OrderCardInfoEntity?) {
                if (t != null) {
                    getOrderCardLiveData()?.value = t
                }
            }

            override fun onError(msg: String) {
                getOrderCardErrorLiveData()?.value = msg
            }

        })
    }

    /**
     * 获取最新的优惠券
     */
    fun loadCouponList() {
        ApiClient.service?.getNewCardInfo()?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<CouponListEntity?>() {
                    override fun onSuccess(t: CouponListEntity?) {
                        // A coupon with no id counts as empty, the same as a null body. Only
                        // coupons with an id reach getCouponListLiveData.
                        if (t?.id == null) {
                            onEmpty()
                        } else {
                            getCouponListLiveData()?.value = t
                        }

                    }

                    override fun onError(msg: String) {
                        // Errors are passed both to h.ʻ and to getCouponErrorLiveData, never to
                        // stringValue.
                        h.ʻ("获取新的优惠券失败$msg")
                        getCouponErrorLiveData()?.value = msg
                    }

                })
    }
}
