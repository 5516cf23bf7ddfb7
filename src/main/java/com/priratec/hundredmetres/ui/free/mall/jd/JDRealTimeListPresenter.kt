/*
 * Fetches one page of JD goods from one of three endpoints and publishes it to a single shared
 * goodsLiveData, which the list fragment observes. Each fetch goes through ResultCache with a key
 * built from the endpoint name and page, runs on the schedulers from SchedulerTransformers and
 * registers its subscription with addDisposable. A null payload goes to onEmpty, and an error
 * message goes to stringValue for the fragment to show.
 */
package com.priratec.hundredmetres.ui.free.mall.jd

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
import com.priratec.hundredmetres.model.MultiPageEntity

class JDRealTimeListPresenter(context: Context) : BasePresenter(context) {
    /**
     * Created on first read, so every caller and observer shares one instance and the safe calls
     * on it never see null after that read.
     */
    var goodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
        get() {
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

    fun fetchRealTimeGoods(page: Int) {
        // The key holds the page number, so each page is cached on its own, e.g. page 3 uses
        // "getJDGoodsList?pageNO=3".
        val cacheKey = "getJDGoodsList?pageNO=$page"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {
        }.type

        val provider = ApiClient.service
        val observable = provider?.getJDRealTimeList(page)

        // The two flags passed here are true when nothing has been published to goodsLiveData yet
        // and when this is the first page.
        addDisposable(ResultCache.loadWithCache(cacheKey, type, observable,
                goodsLiveData?.value == null, page == 1, goodsLiveData)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onSuccess(nullableT: MultiPageEntity<GoodsByCategoryEntity>?) {
                        // A successful call with no data is handed to onEmpty instead of
                        // publishing null to the list.
                        if (nullableT == null) {
                            onEmpty()
                        } else {
                            goodsLiveData?.setValue(nullableT)
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        // stringValue is the error channel the fragment observes to stop
                        // refreshing and show the message.
                        stringValue.setValue(errorMessage)
                    }
                }))
    }


    fun fetchBrandDiscountGoods(page: Int) {
        // Separate key prefix keeps brand-discount pages from colliding with real-time pages in
        // the cache.
        val cacheKey = "getJDBrandDiscount?pageNO=$page"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {
        }.type

        val provider = ApiClient.service
        val observable = provider?.getJDBrandDiscount(page)

        addDisposable(ResultCache.loadWithCache(cacheKey, type, observable,
                goodsLiveData?.value == null, page == 1, goodsLiveData)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onSuccess(nullableT: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (nullableT == null) {
                            onEmpty()
                        } else {
                            goodsLiveData?.setValue(nullableT)
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        stringValue.setValue(errorMessage)
                    }
                }))
    }

    fun fetchFreeShippingGoods(page: Int) {
        // Free-shipping pages use their own key prefix but publish into the same goodsLiveData as
        // the other two lists.
        val cacheKey = "getJDFreeShippingChoice?pageNO=$page"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {
        }.type

        val provider = ApiClient.service
        val observable = provider?.getJDFreeShippingChoice(page)

        addDisposable(ResultCache.loadWithCache(cacheKey, type, observable,
                goodsLiveData?.value == null, page == 1, goodsLiveData)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onSuccess(nullableT: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (nullableT == null) {
                            onEmpty()
                        } else {
                            goodsLiveData?.setValue(nullableT)
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        stringValue.setValue(errorMessage)
                    }
                }))
    }
}
