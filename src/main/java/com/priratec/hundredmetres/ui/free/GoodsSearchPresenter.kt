/*
 * Loads one page of goods for a category and status through ResultCache and publishes it on a
 * lazily created observable value. loadGoodsByCategory builds a cache key and a Gson type from its
 * arguments and passes them, with the service call, to ResultCache. It then switches schedulers
 * and registers the subscription through addDisposable. A non-null page lands in the shared value,
 * a null page calls onEmpty, and errors go to stringValue.
 */
package com.priratec.hundredmetres.ui.free

import android.content.Context
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import java.lang.reflect.Type

class GoodsSearchPresenter constructor(context: Context) : BasePresenter(context) {
    private var goodsByCategoryData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null


    fun loadGoodsByCategory(cat: String, showCur: Int, page: Int) {
        // Every argument is part of the key, so cat=shoes, showCur=1, page=2 is cached as
        // getSearchGoodsByCategory?cat=shoes&status=1&pageNO=2, apart from every other page.
        val cacheKey = "getSearchGoodsByCategory?cat=$cat&status=$showCur&pageNO=$page"
        val type: Type = GoodsByCategoryPageType().type
        val observer = object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>?>() {
            override fun onSuccess(t: MultiPageEntity<GoodsByCategoryEntity>?) {
                if (t == null) {
                    onEmpty()
                } else {
                    getGoodsByCategoryLiveData()?.value = t
                }
            }

            override fun onError(msg: String) {
                stringValue.value = msg
            }

        }
        val observable = ApiClient.service?.getSearchGoodsByCategory(cat, showCur, page)

        // Both flags are evaluated once, at call time: the first is true only while the value
        // holds no page yet, and the second only for page 1.
        addDisposable(ResultCache.loadWithCache<MultiPageEntity<GoodsByCategoryEntity>>(
                cacheKey, type, observable, getGoodsByCategoryLiveData()?.value == null, page == 1, getGoodsByCategoryLiveData())
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(observer))
    }

    /**
     * Created on first call and reused afterwards, so the observer callback and the view write and
     * read the same instance.
     */
    fun getGoodsByCategoryLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? {
        if (goodsByCategoryData == null) {
            goodsByCategoryData = ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>()
        }
        return goodsByCategoryData
    }
}
