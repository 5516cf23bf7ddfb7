/*
 * Fetches one panic-buying item through either of two service calls, plus the first-level category
 * list, and exposes each through a lazily created observable holder. Both item loaders write into
 * the same panicBuyingData holder, so observers of getPanicBuyingData see whichever result
 * succeeded last. The category list goes through ResultCache under a fixed key, while the item
 * calls go straight to the service. In every load, a null success payload calls onEmpty and an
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
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.TbPanicBuyingEntity

class PanicBuyingViewModel(context: Context) : BasePresenter(context) {

    // 分类数据
    private var categoryListData: ObservableValue<List<MarketCategoryEntity>>? = null

    // 抢购商品数据
    private var panicBuyingData: ObservableValue<TbPanicBuyingEntity>? = null


    /**
     * 获取抢购商品数据
     */
    fun loadPanicBuyingById(pidStr: String) {
        // If apiService is null, the safe calls skip the request, and neither onSuccess nor
        // onError runs.
        ApiClient.service?.getTbPanicBuying(pidStr)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TbPanicBuyingEntity>() {
                override fun onSuccess(t: TbPanicBuyingEntity?) {
                    // Inside apply, this is the item, so the qualified this@PanicBuyingViewModel
                    // is needed to reach the view model's holder. apply returns the non-null item,
                    // so onEmpty runs only when t is null.
                    t?.apply {
                        this@PanicBuyingViewModel.getPanicBuyingData().value = this
                    } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    this@PanicBuyingViewModel.stringValue.value = msg
                }

            })
    }

    /**
     * 根据 pidStr 获取抢购商品数据
     */
    fun loadPanicBuyingByCode(pidStr: String) {
        // Same flow as loadPanicBuyingById, but through getTbHalfPriceItems; pidStr is passed
        // unchanged and the result lands in the same holder.
        ApiClient.service?.getTbHalfPriceItems(pidStr)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TbPanicBuyingEntity>() {
                override fun onSuccess(t: TbPanicBuyingEntity?) {
                    t?.apply {
                        this@PanicBuyingViewModel.getPanicBuyingData().value = this
                    } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    this@PanicBuyingViewModel.stringValue.value = msg
                }

            })
    }

    // lazy 方式，在使用到 categoryListData 的时候才去创建
    fun getCategoryListData(): ObservableValue<List<MarketCategoryEntity>> {
        if (categoryListData == null) {
            categoryListData = ObservableValue()
        }
        return categoryListData!!
    }

    /**
     * Created on the first call and reused afterward, so both item loaders and the view share one
     * instance.
     */
    fun getPanicBuyingData(): ObservableValue<TbPanicBuyingEntity> {
        if (panicBuyingData == null) {
            panicBuyingData = ObservableValue()
        }
        return panicBuyingData!!
    }

    fun loadMarketCategoryOne() {
        val cacheKey = "getMarketCategoryInfoOne"
        // The anonymous TypeToken subclass keeps the full nested generic type at runtime for
        // ResultCache, which a plain class literal would lose to erasure.
        val dataType = object : TypeToken<HttpResult<List<MarketCategoryEntity>>>() {}.type
        val observable = ApiClient.service?.getCategoryInfoOne()
        val of = ResultCache.loadWithCache(cacheKey, dataType, observable)
        of.compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<MarketCategoryEntity>>() {
                override fun onSuccess(t: List<MarketCategoryEntity>?) {
                    t?.let { getCategoryListData().value = t } ?: onEmpty()
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }
}
