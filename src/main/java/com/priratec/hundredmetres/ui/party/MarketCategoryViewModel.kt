/*
 * Loads the second-level market category list through ResultCache under a fixed key and publishes
 * it into a lazily created observable holder, read through getCategoryListData. A null success
 * payload calls onEmpty instead of writing, and an error message goes to the inherited
 * stringValue.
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
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MarketCategoryEntity

class MarketCategoryViewModel(context: Context) : BasePresenter(context) {

    // 分类数据
    private var categoryListData: ObservableValue<List<MarketCategoryEntity>>? = null


    // lazy 方式，在使用到 categoryListData 的时候才去创建
    fun getCategoryListData(): ObservableValue<List<MarketCategoryEntity>> {
        // The holder is created on the first call and the same instance is returned afterward, so
        // the view and the load callback share it.
        if (categoryListData == null) {
            categoryListData = ObservableValue()
        }
        return categoryListData!!
    }


    fun loadMarketCategoryTwo() {
        val cacheKey = "getMarketCategoryInfoTwo"
        val dataType = object : TypeToken<HttpResult<List<MarketCategoryEntity>>>() {}.type
        val observable = ApiClient.service?.getCategoryInfoTwo()
        val of = ResultCache.loadWithCache(cacheKey, dataType, observable)
        of.compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<MarketCategoryEntity>>() {
                override fun onSuccess(t: List<MarketCategoryEntity>?) {
                    // The let lambda ends in an assignment and so yields Unit, never null, which
                    // means onEmpty runs only when the list itself is null.
                    t?.let { getCategoryListData().value = t } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }
}
