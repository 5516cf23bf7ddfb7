/*
 * Loads paged product lists (recommended, by category, ranking and brand goods) and paged brand
 * info, and publishes each page into one of four lazily created observable holders. Every loader
 * builds a cache key from its query parameters, wraps the service call with
 * ResultCache.loadWithCache, subscribes, and registers the subscription with addDisposable.
 * loadRecommendedGoods and searchGoodsByCategory both write into goodsByCategoryData, so the
 * latest successful page from either replaces the other's. A null payload calls onEmpty, and an
 * error message goes to the inherited stringValue.
 */
package com.priratec.hundredmetres.ui.party

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.BrandInfoEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity

class PartyGoodsViewModel(context: Context) : BasePresenter(context) {

    // 商品分页数据
    private var goodsByCategoryData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null

    // 品牌分页数据
    private var brandInfoData: ObservableValue<MultiPageEntity<BrandInfoEntity>>? = null

    // 品牌商品分页数据
    private var brandGoodsData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null

    // 榜单分页商品列表
    private var rankingListData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null


    /**
     * 获取推荐商品分页数据
     */
    fun loadRecommendedGoods(cid: Int, pageNO: Int) {
        // The key carries every query parameter, so each page has its own cache entry; for
        // example, cid=3 and pageNO=2 give getTbRecommendedList?cid=3&pageNO=2.
        val cacheKey = "getTbRecommendedList?cid=$cid&pageNO=$pageNO"
        // Captures the nested generic type at runtime, so ResultCache receives
        // HttpResult<MultiPageEntity<GoodsByCategoryEntity>> rather than an erased class.
        val dataType = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}.type
        val observable = ApiClient.service?.getTbRecommendedList(cid, pageNO)
        // This is true only while the holder has never received a value; once the first page
        // lands, later calls pass false. Because the holder is shared with searchGoodsByCategory,
        // a page from either loader flips it.
        val cache = getGoodsByCategoryData().value == null
        // After the observable come the empty-holder flag, a first-page flag (pageNO=1 gives true,
        // pageNO=2 gives false) and the holder itself.
        val disposable = ResultCache.loadWithCache(cacheKey, dataType, observable, cache, pageNO == 1, getGoodsByCategoryData())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                override fun onSuccess(t: MultiPageEntity<GoodsByCategoryEntity>?) {
                    t?.let { getGoodsByCategoryData().value = t } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
        addDisposable(disposable)
    }

    /**
     * 获取当前商品分类分页数据
     */
    fun searchGoodsByCategory(typeStatus: Int, cid: Int, pageNO: Int) {
        // For example, typeStatus=1, cid=5 and pageNO=1 give
        // getSearchGoodsByCategory?typeStatus=1&cid=5&pageNO=1, even though the service method
        // called is getActivityList.
        val cacheKey = "getSearchGoodsByCategory?typeStatus=$typeStatus&cid=$cid&pageNO=$pageNO"
        val dataType = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}.type
        val observable = ApiClient.service?.getActivityList(typeStatus, cid, pageNO)
        // Reads the holder shared with loadRecommendedGoods, so a page already loaded there makes
        // this false.
        val cache = getGoodsByCategoryData().value == null
        val disposable = ResultCache.loadWithCache(cacheKey, dataType, observable, cache, pageNO == 1, getGoodsByCategoryData())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                override fun onSuccess(t: MultiPageEntity<GoodsByCategoryEntity>?) {
                    t?.apply { getGoodsByCategoryData()!!.value = this } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
        addDisposable(disposable)
    }

    /**
     * 获取品牌分页数据
     */
    fun loadBrandInfo(cid: Int, pageNO: Int) {
        val cacheKey = "getTbBrandInfo?cid=$cid&pageNO=$pageNO"
        val dataType = object : TypeToken<HttpResult<MultiPageEntity<BrandInfoEntity>>>() {}.type
        val observable = ApiClient.service?.getTbBrandInfo(cid, pageNO)
        // Brand info has its own holder, so this flag does not depend on the goods loaders.
        val cache = getBrandInfoData().value == null
        val disposable = ResultCache.loadWithCache(cacheKey, dataType, observable, cache, pageNO == 1, getBrandInfoData())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<BrandInfoEntity>>() {
                override fun onSuccess(t: MultiPageEntity<BrandInfoEntity>?) {
                    t?.apply { getBrandInfoData()!!.value = this } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
        addDisposable(disposable)
    }

    /**
     * 查询榜单分页商品列表
     */
    fun loadRankingList(typeStatus: Int, cid: Int, pageNO: Int) {
        // Unlike the recommended key, this one also includes typeStatus, so the same cid and page
        // under different types are cached separately.
        val cacheKey = "getTbRankingList?typeStatus=$typeStatus&cid=$cid&pageNO=$pageNO"
        val dataType = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}.type
        val observable = ApiClient.service?.getTbRankingList(typeStatus, cid, pageNO)
        val cache = getRankingListData().value == null
        val disposable = ResultCache.loadWithCache(cacheKey, dataType, observable, cache, pageNO == 1, getRankingListData())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                override fun onSuccess(t: MultiPageEntity<GoodsByCategoryEntity>?) {
                    t?.apply { getRankingListData()!!.value = this } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
        addDisposable(disposable)
    }

    /**
     * 获取品牌商品分页数据
     * @param brandID 品牌ID
     */
    fun loadBrandGoods(brandID: Int, pageNO: Int) {
        // Keyed by brandID instead of cid, so pages of different brands never share a cache entry.
        val cacheKey = "getTbBrandGoodsList?brandID=$brandID&pageNO=$pageNO"
        val dataType = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}.type
        val observable = ApiClient.service?.getTbBrandGoodsList(brandID, pageNO)
        // Brand goods use brandGoodsData, not goodsByCategoryData, so loading a brand's goods
        // leaves the category lists untouched.
        val cache = getBrandGoodsData().value == null
        val disposable = ResultCache.loadWithCache(cacheKey, dataType, observable, cache, pageNO == 1, getBrandGoodsData())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                override fun onSuccess(t: MultiPageEntity<GoodsByCategoryEntity>?) {
                    t?.apply { getBrandGoodsData()!!.value = this } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
        addDisposable(disposable)
    }


    // lazy 方式，在使用到 goodsByCategoryData 的时候才去创建
    fun getGoodsByCategoryData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        // Created on the first call and then reused; the loaders pass this same instance to
        // ResultCache and also assign to it on success.
        if (goodsByCategoryData == null) {
            goodsByCategoryData = ObservableValue()
        }
        return goodsByCategoryData!!
    }

    // 获取品牌分页数据
    fun getBrandInfoData(): ObservableValue<MultiPageEntity<BrandInfoEntity>> {
        if (brandInfoData == null) {
            brandInfoData = ObservableValue()
        }
        return brandInfoData!!
    }

    // 品牌商品分页数据
    fun getBrandGoodsData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (brandGoodsData == null) {
            brandGoodsData = ObservableValue()
        }
        return brandGoodsData!!
    }

    // 榜单分页商品列表
    fun getRankingListData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>> {
        if (rankingListData == null) {
            rankingListData = ObservableValue()
        }
        return rankingListData!!
    }

}
