package com.priratec.hundredmetres.ui.free

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity

/**
 * Holds two lazily created observable values; load failures are reported through stringValue from
 * the base presenter.
 */
class CategoryGoodsPresenter(context: Context) : BasePresenter(context) {
    private var marketCategories: ObservableValue<List<MarketCategoryEntity>>? = null
    private var goodsPage: ObservableValue<MultiPageEntity<GoodsByCategoryEntity?>>? = null

    fun loadMarketCategories(pid: Int) {
        // The cache key includes pid, so each parent category is cached separately.
        val url = "getTMPlansList&pid=" + pid
        val listType = MarketCategoryTypeToken().type
        val observable = ApiClient.service?.getTbCategories(pid)
        ResultCache.loadWithCache(url, listType, observable)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<MarketCategoryEntity>>() {
                override fun onSuccess(data: List<MarketCategoryEntity>?) {
                    // A null payload leaves the previously published categories unchanged and only
                    // signals empty.
                    if (data == null) {
                        onEmpty()
                    } else {
                        var categories: List<MarketCategoryEntity> = data
                        // at most the first 8 categories are kept
                        if (categories.isNotEmpty() && categories.size > 8) {
                            // subList returns a view backed by data, not a copy, so the published
                            // list shares storage with the response list.
                            categories = categories.subList(0, 8)
                        }
                        getMarketCategoryData()?.value = categories
                    }
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
    }

    fun loadGoodsByCategory(cat: String?, status: Int, pageNo: Int) {
        // The cache key encodes all three arguments; a null cat is written as "null". For example,
        // cat "A", status 1 and page 2 give "getSearchGoodsByCategory?cat=A&status=1&pageNO=2".
        val url ="getSearchGoodsByCategory?cat=" + cat + "&status=" + status + "&pageNO=" + pageNo
        val pageType = GoodsPageTypeToken().type
        val observable = ApiClient.service?.getSearchGoodsByCategory(cat, status, pageNo)
        // Both flags are evaluated once, before subscribing. The first is true only while no page
        // has been stored yet; the second only for page 1.
        addDisposable(
            ResultCache.loadWithCache(
                url,
                pageType,
                observable,
                getGoodsPageData()?.value == null,
                pageNo == 1,
                getGoodsPageData()
            ).compose(
                SchedulerTransformers.ioSchedulers()
            ).subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity?>>() {
                override fun onSuccess(data: MultiPageEntity<GoodsByCategoryEntity?>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        // Each page replaces the whole value, so observers receive one page at a
                        // time, not an accumulated list.
                        getGoodsPageData()?.value = data
                    }
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
        )
    }

    /**
     * Created on first use and then reused, so observers attached before the first load stay
     * connected.
     */
    fun getMarketCategoryData(): ObservableValue<List<MarketCategoryEntity>>? {
        if (marketCategories == null) {
            marketCategories = ObservableValue()
        }
        return marketCategories
    }

    fun getGoodsPageData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity?>>? {
        if (goodsPage == null) {
            goodsPage = ObservableValue()
        }
        return goodsPage
    }

    /**
     * A TypeToken subclass keeps the generic type at runtime, so the cache can deserialize the
     * HttpResult wrapper despite erasure.
     */
    private class MarketCategoryTypeToken : TypeToken<HttpResult<List<MarketCategoryEntity>>>()
    /**
     * Kotlin nullability does not exist at runtime, so this token matches the observer's nullable
     * element type.
     */
    private class GoodsPageTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()
}
