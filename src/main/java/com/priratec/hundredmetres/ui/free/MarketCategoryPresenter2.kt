/*
 * Fetches the market category list for a parent id through ResultCache.loadWithCache and publishes
 * it, untrimmed, into a lazily created ObservableValue. A null payload goes to onEmpty and an
 * error message to the inherited stringValue.
 */
package com.priratec.hundredmetres.ui.free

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

class MarketCategoryPresenter2(context: Context) : BasePresenter(context) {
    private var marketCategories: ObservableValue<List<MarketCategoryEntity?>?>? = null

    fun loadMarketCategories(pid: Int) {
        // Built from pid, so pid 5 gives "getMarketCategory&pid=5".
        val url = "getMarketCategory&pid=" + pid
        val observable = ApiClient.service?.getTbCategories(pid)
        ResultCache.loadWithCache(url,
            MarketCategoryTypeToken().type,
            observable)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<MarketCategoryEntity?>>() {
                override fun onSuccess(data: List<MarketCategoryEntity?>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        // Unlike CategoryGoodsPresenter, this publishes the full list, and its
                        // elements may be null.
                        getMarketCategoryData()?.value = data
                    }
                }

                override fun onError(errorMsg: String?) {
                    stringValue.value = errorMsg
                }
            })
    }

    /**
     * Created on first access and reused afterwards, so every observer and every write shares one
     * instance.
     */
    fun getMarketCategoryData(): ObservableValue<List<MarketCategoryEntity?>?>? {
        if (marketCategories == null) {
            marketCategories = ObservableValue()
        }
        return marketCategories
    }

    /**
     * Kotlin nullability is absent from the runtime Type, so this token describes the same JSON as
     * the nullable-element list the observer receives.
     */
    private class MarketCategoryTypeToken : TypeToken<HttpResult<List<MarketCategoryEntity>>>()
}
