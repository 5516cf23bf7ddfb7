/*
 * Loads the mall screen's data (banners, custom modules, per-mall goods pages, category list, a
 * half-price item and a teaching video) and publishes each result into its own ObservableValue
 * held by the presenter. Most loaders build a cache key from their arguments and pass it, a Gson
 * type and the service request to ResultCache.loadWithCache. The result runs through the IO
 * scheduler transformer and into a ResultObserver that either sets the matching value, calls
 * onEmpty for a null payload, or reports the error. The half-price and teaching-video loaders skip
 * the cache and subscribe to the service call directly. The paged goods loaders also register
 * their subscription with addDisposable and give the cache the current value and whether this is
 * page one.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.BaiMiCategoryEntity
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CustomizeModuleEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.TbHalfPriceEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity

class MallPresenter(context: Context) : BasePresenter(context) {

    /**
     * Each value holder stays null until its getter is first called, so a view and a loader share
     * one instance no matter which of them touches it first.
     */
    private var bannerLiveData: ObservableValue<List<BannerListEntity>>? = null
    private var customizeLiveData: ObservableValue<List<CustomizeModuleEntity>>? = null
    private var searchGoodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
    private var eachMallGoodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
    private var tbHalfPriceLiveData: ObservableValue<TbHalfPriceEntity>? = null
    private var jdGoodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
    private var baiMiGoodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
    private var pddGoodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
    private var tbHighCommissionLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
    private var teachingVideoLiveData: ObservableValue<TeachingVideoEntity>? = null
    private var categoriesLiveData: ObservableValue<List<BaiMiCategoryEntity>>? = null

    /**
     * Gson needs a subclass of TypeToken to capture the full generic type at runtime; `.type` on
     * an instance yields that type, which loadWithCache uses to rebuild cached JSON into the
     * nested HttpResult shape.
     */
    class BaiMiGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()

    class BannerListTypeToken : TypeToken<HttpResult<List<BannerListEntity>>>()

    class BaiMiCategoryListTypeToken : TypeToken<HttpResult<List<BaiMiCategoryEntity>>>()

    class CustomizeModuleListTypeToken : TypeToken<HttpResult<List<CustomizeModuleEntity>>>()

    /**
     * Several tokens describe the same generic type as BaiMiGoodsTypeToken; each loader still uses
     * its own class, so their type arguments can change independently.
     */
    class SearchGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()

    class JdGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()

    class PddGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()

    class TbHighCommissionTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()

    class EachMallGoodsTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()

    /**
     * Lazy getter: it creates the holder on the first call and returns the same instance
     * afterwards, so the `!!` cannot fail on a single thread.
     */
    fun getBannerLiveData(): ObservableValue<List<BannerListEntity>> {
        if (bannerLiveData == null) {
            bannerLiveData = ObservableValue()
        }
        return bannerLiveData!!
    }

    /**
     * 读取轮播图
     */
    fun loadBanners(bannerType: Int) {
        // The key includes the argument, so each banner type is cached separately, e.g.
        // loadBanners(2) uses "getBannerList?bannerType=2".
        val cacheKey = "getBannerList?bannerType=$bannerType"
        val type = BannerListTypeToken().type
        // If ApiClient.service is null, this is null and loadWithCache receives no network request
        // to run.
        val observable = ApiClient.service?.getBannerList(bannerType)
        ResultCache.loadWithCache(cacheKey, type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<List<BannerListEntity>>() {
                    // Unlike the other loaders, a null list is passed straight to the value rather
                    // than routed to onEmpty.
                    override fun onSuccess(list: List<BannerListEntity>?) {
                        getBannerLiveData()?.setValue(list)
                    }

                    // A banner failure is only logged; stringValue is not updated, so the view
                    // receives no error message.
                    override fun onError(msg: String) {
                        LogUtil.e("获取首页广告轮播失败>>>$msg")
                    }
                })
    }

    fun getCustomizeLiveData(): ObservableValue<List<CustomizeModuleEntity>> {
        if (customizeLiveData == null) {
            customizeLiveData = ObservableValue()
        }
        return customizeLiveData!!
    }

    /**
     * 读取 首页自定义模块
     */
    fun loadCustomizeModules(status: Int) {
        // This key joins its parameter with "&" instead of "?", e.g. status 1 gives
        // "getCustomizeModule&status=1"; it only has to be unique per status.
        val cacheKey = "getCustomizeModule&status=$status"
        val type = CustomizeModuleListTypeToken().type
        val observable = ApiClient.service?.getCustomizeModules(status)
        ResultCache.loadWithCache(cacheKey, type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<List<CustomizeModuleEntity>>() {
                    override fun onSuccess(list: List<CustomizeModuleEntity>?) {
                        // A null payload goes to onEmpty and leaves the previous value in place.
                        if (list == null) {
                            onEmpty()
                        } else {
                            getCustomizeLiveData()?.setValue(list)
                        }
                    }

                    override fun onError(msg: String) {
                        // stringValue comes from BasePresenter and is shared by every loader here,
                        // so the view cannot tell which request produced a given message.
                        stringValue?.setValue(msg)
                    }
                })
    }

    fun getSearchGoodsLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (searchGoodsLiveData == null) {
            searchGoodsLiveData = ObservableValue()
        }
        return searchGoodsLiveData!!
    }

    /**
     * 搜索各商城信息
     */
    fun searchGoodsByCategory(typeStatus: Int, status: Int, pageNO: Int) {
        // Every argument, page included, is part of the key, so each page is cached separately:
        // typeStatus 2, status 0, page 3 gives
        // "getSearchGoodsByCategory?typeStatus=2&status=0&pageNO=3".
        val cacheKey = "getSearchGoodsByCategory?typeStatus=$typeStatus&status=$status&pageNO=$pageNO"
        val type = SearchGoodsTypeToken().type
        // Search goes through the service's getEachMallGoods, whereas loadEachMallGoods calls
        // getTbNineShippingList; their cache keys also differ, so the two never share entries.
        val observable = ApiClient.service?.getEachMallGoods(typeStatus, status, pageNO)
        // The subscription is handed to addDisposable, so BasePresenter keeps it with its other
        // tracked disposables.
        addDisposable(
                ResultCache.loadWithCache(
                        cacheKey,
                        type,
                        observable,
                        this.getSearchGoodsLiveData()?.getValue() == null,
                        pageNO == 1,
                        this.getSearchGoodsLiveData())
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                                if (entity == null) {
                                    onEmpty()
                                } else {
                                    // The whole page entity replaces the previous value; any
                                    // joining of pages is left to whoever observes it.
                                    this@MallPresenter.getSearchGoodsLiveData()?.setValue(entity)
                                }
                            }

                            override fun onError(msg: String) {
                                this@MallPresenter.stringValue?.setValue(msg)
                            }
                        }))
    }

    fun getJdGoodsLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (jdGoodsLiveData == null) {
            jdGoodsLiveData = ObservableValue()
        }
        return jdGoodsLiveData!!
    }

    /**
     * 读取京东商品信息
     */
    fun loadJdGoods(cid: Int, pageNO: Int) {
        // The key is built from the category id and page, e.g. cid 5 and page 1 give
        // "getJDGoodsList?cid=5&pageNO=1".
        val cacheKey = "getJDGoodsList?cid=$cid&pageNO=$pageNO"
        val type = JdGoodsTypeToken().type
        val observable = ApiClient.service?.getJDGoodsList(cid, pageNO)
        addDisposable(
                ResultCache.loadWithCache(
                        cacheKey,
                        type,
                        observable,
                        this.getJdGoodsLiveData()?.getValue() == null,
                        pageNO == 1,
                        this.getJdGoodsLiveData())
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                                if (entity == null) {
                                    onEmpty()
                                } else {
                                    this@MallPresenter.getJdGoodsLiveData()?.setValue(entity)
                                }
                            }

                            override fun onError(msg: String) {
                                this@MallPresenter.stringValue?.setValue(msg)
                            }
                        }))
    }

    fun getBaiMiGoodsLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (baiMiGoodsLiveData == null) {
            baiMiGoodsLiveData = ObservableValue()
        }
        return baiMiGoodsLiveData!!
    }

    /**
     * 读取百秘商城商品信息
     */
    fun loadBaiMiGoods(cid: Int, pageNO: Int) {
        // The key follows the same pattern as the JD list, so BaiMi and JD pages for the same cid
        // and page are kept apart only by their prefixes.
        val cacheKey = "getBaiMiGoodsList?cid=$cid&pageNO=$pageNO"
        val type = BaiMiGoodsTypeToken().type
        val observable = ApiClient.service?.getBaiMiGoodsList(cid, pageNO)
        addDisposable(
                ResultCache.loadWithCache(
                        cacheKey,
                        type,
                        observable,
                        this.getBaiMiGoodsLiveData()?.getValue() == null,
                        pageNO == 1,
                        this.getBaiMiGoodsLiveData())
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                                if (entity == null) {
                                    onEmpty()
                                } else {
                                    getBaiMiGoodsLiveData()?.setValue(entity)
                                }
                            }

                            override fun onError(msg: String) {
                                stringValue?.setValue(msg)
                            }
                        }))
    }

    /**
     * Holds a single entity rather than a page, because the half-price call returns one object.
     */
    fun getTbHalfPriceLiveData(): ObservableValue<TbHalfPriceEntity> {
        if (tbHalfPriceLiveData == null) {
            tbHalfPriceLiveData = ObservableValue()
        }
        return tbHalfPriceLiveData!!
    }

    /**
     * 读取淘宝半价福利
     */
    fun loadTbHalfPrice(id: String) {
        // No cache is used, and the chain short-circuits on the safe calls, so a null service
        // means no request, no callback and no error message.
        ApiClient.service
                ?.getTbHalfPrice(id)
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<TbHalfPriceEntity>() {
                    override fun onSuccess(entity: TbHalfPriceEntity?) {
                        if (entity == null) {
                            onEmpty()
                        } else {
                            getTbHalfPriceLiveData()?.setValue(entity)
                        }
                    }

                    override fun onError(msg: String) {
                        stringValue?.setValue(msg)
                    }
                })
    }

    /**
     * This holder receives the results of the service's getTBBigStampsGoods call.
     */
    fun getTbHighCommissionLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (tbHighCommissionLiveData == null) {
            tbHighCommissionLiveData = ObservableValue()
        }
        return tbHighCommissionLiveData!!
    }

    /**
     * 读取淘宝高佣商品
     */
    fun loadTbHighCommissionGoods(pageNO: Int) {
        // The key depends only on the page number, e.g. page 4 gives
        // "getTBHighCommissionGoods?pageNO=4".
        val cacheKey = "getTBHighCommissionGoods?pageNO=$pageNO"
        val type = TbHighCommissionTypeToken().type
        val observable = ApiClient.service?.getTBBigStampsGoods(pageNO)
        addDisposable(
                ResultCache.loadWithCache(
                        cacheKey,
                        type,
                        observable,
                        this.getTbHighCommissionLiveData()?.getValue() == null,
                        pageNO == 1,
                        this.getTbHighCommissionLiveData())
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                                if (entity == null) {
                                    onEmpty()
                                } else {
                                    getTbHighCommissionLiveData()?.setValue(entity)
                                }
                            }

                            override fun onError(msg: String) {
                                stringValue?.setValue(msg)
                            }
                        }))
    }

    fun getPddGoodsLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (pddGoodsLiveData == null) {
            pddGoodsLiveData = ObservableValue()
        }
        return pddGoodsLiveData!!
    }


    /**
     * 读取拼多多商品信息
     */
    fun loadPddGoods(cid: Int, status: Int, pageNO: Int) {
        // Three arguments make up the key, e.g. cid 3, status 1, page 2 gives
        // "getPDDGoodsList?cid=3&status=1&pageNO=2".
        val cacheKey = "getPDDGoodsList?cid=$cid&status=$status&pageNO=$pageNO"
        val type = PddGoodsTypeToken().type
        val observable = ApiClient.service?.getPDDGoodsList(cid, status, pageNO)
        addDisposable(
                ResultCache.loadWithCache(
                        cacheKey,
                        type,
                        observable,
                        this.getPddGoodsLiveData()?.getValue() == null,
                        pageNO == 1,
                        this.getPddGoodsLiveData())
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                                if (entity == null) {
                                    onEmpty()
                                } else {
                                    getPddGoodsLiveData()?.setValue(entity)
                                }
                            }

                            override fun onError(msg: String) {
                                stringValue?.setValue(msg)
                            }
                        }))
    }

    fun getEachMallGoodsLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (eachMallGoodsLiveData == null) {
            eachMallGoodsLiveData = ObservableValue()
        }
        return eachMallGoodsLiveData!!
    }

    /**
     * 首页各商城推荐商品
     */
    fun loadEachMallGoods(typeStatus: Int, pageNO: Int) {
        // The key combines typeStatus and page, so each mall tab and each page has its own cache
        // entry.
        val cacheKey = "getEachMallGoods?typeStatus=$typeStatus&pageNO=$pageNO"
        val type = EachMallGoodsTypeToken().type
        // The request comes from getTbNineShippingList, called with typeStatus and page number.
        val observable = ApiClient.service?.getTbNineShippingList(typeStatus, pageNO)
        addDisposable(
                ResultCache.loadWithCache(
                        cacheKey,
                        type,
                        observable,
                        this.getEachMallGoodsLiveData()?.getValue() == null,
                        pageNO == 1,
                        this.getEachMallGoodsLiveData())
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                                if (entity == null) {
                                    onEmpty()
                                } else {
                                    getEachMallGoodsLiveData()?.setValue(entity)
                                }
                            }

                            override fun onError(msg: String) {
                                stringValue?.setValue(msg)
                            }
                        }))
    }

    /**
     * Holds the TeachingVideoEntity produced by the service's getWebActiveUrl call.
     */
    fun getTeachingVideoLiveData(): ObservableValue<TeachingVideoEntity> {
        if (teachingVideoLiveData == null) {
            teachingVideoLiveData = ObservableValue()
        }
        return teachingVideoLiveData!!
    }

    /**
     * 读取教学视频
     */
    fun loadTeachingVideo(id: Int) {
        // As with the half-price loader, there is no cache and no addDisposable registration, and
        // a null service skips the request silently.
        ApiClient.service
                ?.getWebActiveUrl(id)
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<TeachingVideoEntity>() {
                    override fun onSuccess(data: TeachingVideoEntity?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            getTeachingVideoLiveData()?.setValue(data)
                        }
                    }

                    override fun onError(msg: String) {
                        stringValue?.setValue(msg)
                    }
                })
    }

    fun getCategoriesLiveData(): ObservableValue<List<BaiMiCategoryEntity>> {
        if (categoriesLiveData == null) {
            categoriesLiveData = ObservableValue()
        }
        return categoriesLiveData!!
    }

    /**
     * 读取百秘商城商品分类
     */
    fun loadCategories() {
        // No parameters are passed, so one fixed key, "getCategory", serves every call.
        val type = BaiMiCategoryListTypeToken().type
        val observable = ApiClient.service?.getBaiMiCategories()
        ResultCache.loadWithCache("getCategory", type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<List<BaiMiCategoryEntity>>() {
                    // A null list goes to onEmpty; an empty list is not null and is published as
                    // an empty list.
                    override fun onSuccess(entities: List<BaiMiCategoryEntity>?) {
                        if (entities == null) {
                            onEmpty()
                        } else {
                            // 最多保留前 8 个分类
                            val list = if (entities.isEmpty() || entities.size <= 8) entities else entities.subList(0, 8)
                            getCategoriesLiveData()?.setValue(list)
                        }
                    }

                    override fun onError(msg: String) {
                        stringValue?.setValue(msg)
                    }
                })
    }
}
