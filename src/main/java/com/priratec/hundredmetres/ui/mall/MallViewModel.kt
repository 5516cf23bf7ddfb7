package com.priratec.hundredmetres.ui.mall

import android.content.Context
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.GoodsDetailEntity
import com.priratec.hundredmetres.model.GoodsListEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.TaobaoAuthEntity
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * Holds one lazily created ObservableValue per result kind. The load methods post results into
 * these, and most of them report failures through stringValue.
 */
class MallViewModel(context: Context) : BasePresenter(context) {

    private var categories: ObservableValue<List<MarketCategoryEntity>>? = null

    /**
     * This one is a property, while the other holders are functions. Each holder is non-null after
     * its first read, despite the nullable type.
     */
    val getCategories: ObservableValue<List<MarketCategoryEntity>>?
        get() {
            if (null == categories) {
                categories = ObservableValue()
            }
            return categories
        }

    private var banners: ObservableValue<List<BannerListEntity>>? = null

    fun getBanners(): ObservableValue<List<BannerListEntity>>? {
        if (null == banners) {
            banners = ObservableValue()
        }
        return banners
    }

    private var goodsList: ObservableValue<MultiPageEntity<GoodsListEntity>>? = null

    fun getGoodsList(): ObservableValue<MultiPageEntity<GoodsListEntity>>? {
        if (null == goodsList) {
            goodsList = ObservableValue()
        }
        return goodsList
    }

    private var goodsDetail: ObservableValue<GoodsDetailEntity>? = null

    fun getGoodsDetail(): ObservableValue<GoodsDetailEntity>? {
        if (null == goodsDetail) {
            goodsDetail = ObservableValue()
        }
        return goodsDetail
    }

    private var url: ObservableValue<String>? = null

    fun getUrl(): ObservableValue<String>? {
        if (null == url) {
            url = ObservableValue()
        }
        return url
    }

    private var taobaoAuth: ObservableValue<TaobaoAuthEntity>? = null

    fun getTaobaoAuth(): ObservableValue<TaobaoAuthEntity>? {
        if (null == taobaoAuth) {
            taobaoAuth = ObservableValue()
        }
        return taobaoAuth
    }

    fun loadPlans(pid: Int) {
        // The pid is part of the key, so each pid gets its own cache entry.
        val key = "getTMPlansList&pid=$pid"
        // An anonymous TypeToken subclass keeps the full generic type, which a class literal would
        // lose to erasure. ResultCache therefore receives HttpResult<List<MarketCategoryEntity>>.
        val type = object : TypeToken<HttpResult<List<MarketCategoryEntity>>>() {}.type
        // The cast only restates generic arguments. Because of erasure, those arguments are not
        // checked at run time.
        val observable = ApiClient.service?.getTMOrderInfo(pid) as Observable<HttpResult<List<MarketCategoryEntity>>>?
        ResultCache.loadWithCache<List<MarketCategoryEntity>>(
            key, type, observable
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<MarketCategoryEntity>>() {
                override fun onSuccess(data: List<MarketCategoryEntity>?) {
                    // A null list goes to onEmpty and leaves the categories already posted
                    // unchanged.
                    data?.let {
                        getCategories?.value = it
                    } ?: run {
                        this.onEmpty()
                    }
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
    }

    fun loadBanners(bannerType: Int) {
        val key = "getBannerList?bannerType=$bannerType"
        val type = object : TypeToken<HttpResult<List<BannerListEntity>>>() {}.type
        ResultCache.loadWithCache<List<BannerListEntity>>(key, type,
            ApiClient.service?.getBannerList(bannerType) as Observable<HttpResult<List<BannerListEntity>>>?)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<BannerListEntity>>() {
                override fun onSuccess(data: List<BannerListEntity>?) {
                    // Null is posted as is, where the other loaders call onEmpty instead.
                    getBanners()?.value = data
                }

                // Failure is only logged, so observers of stringValue see nothing for banners.
                override fun onError(errorMsg: String?) {
                    LogUtils.log("获取广告轮播失败>>>$errorMsg")
                }
            })
    }

    fun loadGoodsList(pageNo: Int) {
        // The page number is part of the key, so each page gets its own cache entry.
        val key = "getGoodsList?pageNO=$pageNo"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsListEntity>>>() {}.type
        // loadWithCache receives three more values: whether the list holder is still empty,
        // whether this is page 1, and the holder itself.
        val listObservable = ApiClient.service?.getGoodsList(pageNo) as Observable<HttpResult<MultiPageEntity<GoodsListEntity>>?>?
        ResultCache.loadWithCache(key, type, listObservable, null == getGoodsList()?.value, pageNo == 1, getGoodsList())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsListEntity>>() {
                override fun onSuccess(data: MultiPageEntity<GoodsListEntity>?) {
                    data?.let {
                        getGoodsList()?.value = it
                    } ?: run { onEmpty() }
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
    }

    fun loadGoodsDetail(goodsId: String?) {
        val key = "getGoodsDetail?goodsId=$goodsId"
        val type = object : TypeToken<HttpResult<GoodsDetailEntity>>() {}.type
        addDisposable(
            ResultCache.loadWithCache(
                key, type, ApiClient.service?.getGoodsDetail(goodsId) as Observable<HttpResult<GoodsDetailEntity>?>?
            ).compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<GoodsDetailEntity>() {
                    override fun onSuccess(data: GoodsDetailEntity?) {
                        data?.let {
                            getGoodsDetail()?.value = it
                        } ?: run { onEmpty() }
                    }

                    override fun onError(errorMsg: String?) {
                        stringValue.value = errorMsg
                    }
                })
        )
    }

    /**
     * Results go into the same goodsList holder that loadGoodsList uses, so whichever response
     * arrives last is what observers see. The key combines keyword and page, and a null keyword
     * appears as "null" in it.
     */
    fun searchGoods(keyword: String?, pageNo: Int) {
        val key = "searchGoods?keyword=$keyword&pageNO=$pageNo"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsListEntity>>>() {}.type
        val listObservable = ApiClient.service?.searchGoods(keyword, pageNo) as Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>?
        ResultCache.loadWithCache(key, type, listObservable, null == getGoodsList()?.value, pageNo == 1, getGoodsList())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsListEntity>>() {
                override fun onSuccess(data: MultiPageEntity<GoodsListEntity>?) {
                    data?.let {
                        getGoodsList()?.value = it
                    } ?: run { onEmpty() }
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
    }

    /**
     * There is no cache here, so every call goes to the network. A response map without a "url"
     * entry posts null.
     */
    fun loadGoodsUrl(goodsId: String?) {
        ApiClient.service?.getPreferentialUrl(goodsId)?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Map<String, String?>?>() {
                override fun onSuccess(data: Map<String, String?>?) {
                    getUrl()?.value = data?.get("url")
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
    }

    /**
     * Auth status bypasses the cache, so it is fetched fresh on each call. Failures are only
     * logged.
     */
    fun loadTaobaoAuth() {
        ApiClient.service?.getTaobaoAuthStatus()?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(object : ResultObserver<TaobaoAuthEntity?>() {
            override fun onSuccess(data: TaobaoAuthEntity?) {
                data?.let { getTaobaoAuth()?.value = it } ?: run { onEmpty() }
            }

            override fun onError(errorMsg: String?) {
                LogUtils.log("获取授权状态失败$errorMsg")
            }
        })
    }

    fun submitTaobaoAuth(type: Int, taobaoUserId: String?, token: String?) {
        ApiClient.service?.bindTaobao(type, taobaoUserId, token)?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(
            object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                    // The error goes to stringValue and is also shown to the user as a toast.
                    ToastUtils.show(context, "错误是：$errorMsg")
                }
            }
        )
    }

    /**
     * After a successful Taobao login, the account is bound with type 1 and the session's access
     * token, read when the callback runs. If there is no session, a null token is sent.
     */
    fun login() {
        val alibcLogin = AlibcLogin.getInstance()
        alibcLogin.showLogin(object : AlibcLoginCallback {
            override fun onSuccess(code: Int, taobaoUserId: String?, nick: String?) {
                submitTaobaoAuth(1, taobaoUserId, alibcLogin.session?.topAccessToken)
            }

            override fun onFailure(code: Int, message: String?) {
                stringValue.value = message
            }
        })
    }
}
