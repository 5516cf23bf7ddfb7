/*
 * Loads two category lists, each through ResultCache with its own cache key and Gson type, and
 * publishes them on separate lazily created observable values. Both load methods follow the same
 * path: they build the key and type and wrap ApiClient.service.getTbCategories(pid), then switch
 * schedulers. The observer then calls onEmpty for a null list, stores a non-null one, or passes
 * the message to stringValue.
 */
package com.priratec.hundredmetres.ui.free

import android.content.Context
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.MarketCategoryEntity
import java.lang.reflect.Type

class MarketCategoryPresenter constructor(context: Context) : BasePresenter(context) {
    /**
     * Both values hold lists of MarketCategoryEntity; keeping two of them stops the results of the
     * two loaders from overwriting each other.
     */
    private var marketCategoryData: ObservableValue<List<MarketCategoryEntity>>? = null
    private var goodsCategoryData: ObservableValue<List<MarketCategoryEntity>>? = null

    /**
     * 获取商品分类
     */
    fun loadMarketCategory(pid: Int) {
        // pid=3 yields getMarketCategory&pid=3; the goods loader uses a different prefix, so the
        // same pid is cached under two keys.
        val cacheKey = "getMarketCategory&pid=$pid"
        val type: Type = MarketCategoryType().type
        val observer = object : ResultObserver<List<MarketCategoryEntity>?>() {
            override fun onSuccess(entity: List<MarketCategoryEntity>?) {
                if (entity == null) {
                    onEmpty()
                } else {
                    getMarketCategoryLiveData()?.value = entity
                }
            }

            override fun onError(msg: String) {
                stringValue.value = msg
            }
        }
        val observable = ApiClient.service?.getTbCategories(pid)
        ResultCache.loadWithCache<List<MarketCategoryEntity>>(cacheKey, type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(observer)
    }

    /**
     * Created on first call and reused afterwards, so the view and the success callback share one
     * instance.
     */
    fun getMarketCategoryLiveData(): ObservableValue<List<MarketCategoryEntity>>? {
        if (marketCategoryData == null) {
            marketCategoryData = ObservableValue()
        }
        return marketCategoryData
    }

    /**
     * 获取品类分类
     */
    fun loadGoodsCategory(pid: Int) {
        val cacheKey = "getGoodsCategory&pid=$pid"
        val type: Type = GoodsCategoryType().type
        val observer = object : ResultObserver<List<MarketCategoryEntity>?>() {
            override fun onSuccess(entity: List<MarketCategoryEntity>?) {
                if (entity == null) {
                    onEmpty()
                } else {
                    getGoodsCategoryLiveData()?.value = entity
                }
            }

            override fun onError(msg: String) {
                stringValue.value = msg
            }
        }
        // This calls the same endpoint as loadMarketCategory; only the cache key, the Gson type
        // and the target value differ.
        val observable = ApiClient.service?.getTbCategories(pid)
        ResultCache.loadWithCache<List<MarketCategoryEntity>>(cacheKey, type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(observer)
    }

    fun getGoodsCategoryLiveData(): ObservableValue<List<MarketCategoryEntity>>? {
        if (goodsCategoryData == null) {
            goodsCategoryData = ObservableValue()
        }
        return goodsCategoryData
    }
}
