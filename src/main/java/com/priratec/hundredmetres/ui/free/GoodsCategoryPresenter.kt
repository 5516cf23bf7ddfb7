/*
 * Loads pages of goods from four service calls (getJDGoodsList, getEachMallGoods,
 * getSearchGoodsByCategory, getPDDGoodsList) and publishes each page into one shared observable.
 * Every load method builds a cache key from its arguments, a Gson type token and the service call,
 * then passes them to ResultCache.loadWithCache with two flags and the observable. The result goes
 * through the ioSchedulers transformer to a ResultObserver that writes a non-null page to the
 * observable, calls onEmpty for null and puts error text into stringValue. All four methods write
 * to the same observable, so a later page replaces an earlier one whatever its source.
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
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.google.gson.reflect.TypeToken

class GoodsCategoryPresenter(context: Context) : BasePresenter(context) {
    /**
     * The one observable shared by all four load methods; it stays null until getGoodsLiveData
     * first runs, so read it only through that method.
     */
    private var goodsLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null

    // Created on first access
    fun getGoodsLiveData(): ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? {
        // Lazy creation: after the first call the same instance is returned every time, so
        // observers attached before a load still get its results. Once created, the return value
        // is never null despite the nullable type.
        if (goodsLiveData == null) {
            goodsLiveData =ObservableValue()
        }
        return goodsLiveData
    }

    fun loadJdGoods(cid: Int, pageNo: Int) {
        // The key holds every argument so each page is cached on its own, e.g. cid=3, pageNo=2
        // gives getJDGoodsList?cid=3&pageNO=2.
        val cacheKey = "getJDGoodsList?cid=$cid&pageNO=$pageNo"
        // The anonymous subclass keeps the full generic type, so the cache can deserialize a
        // stored HttpResult of MultiPageEntity.
        val typeToken = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}
        // Null when ApiClient.service is null; that null is passed to loadWithCache unchanged.
        val api = ApiClient.service?.getJDGoodsList(cid, pageNo)
        val liveData = getGoodsLiveData()
        val callBack = object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                if (entity == null) {
                    onEmpty()
                } else {
                    getGoodsLiveData()?.value = entity
                }
            }

            override fun onError(msg: String?) {
                stringValue.value = msg
            }
        }

        // The fourth argument is true only while no page has been published yet and the fifth only
        // for the first page; e.g. loading page 2 after page 1 arrived passes false, false. The
        // subscription is registered through addDisposable.
        addDisposable(ResultCache.loadWithCache(
                cacheKey,
                typeToken.type,
                api,
                liveData?.value == null,
                pageNo == 1,
                getGoodsLiveData()
        )
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(callBack))
    }

    /**
     * Same flow as loadJdGoods against getEachMallGoods, keyed by typeStatus, status and page.
     */
    fun loadSearchGoodsByCategory(typeStatus: Int, status: Int, pageNo: Int) {
        val cacheKey = "getSearchGoodsByCategory?typeStatus=$typeStatus&status=$status&pageNO=$pageNo"
        val typeToken = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}
        val api = ApiClient.service?.getEachMallGoods(typeStatus, status, pageNo)
        val liveData = getGoodsLiveData()
        val callBack = object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                if (entity == null) {
                    onEmpty()
                } else {
                    getGoodsLiveData()?.value = entity
                }
            }

            override fun onError(msg: String?) {
                stringValue.value = msg
            }
        }
        addDisposable(ResultCache.loadWithCache(
                cacheKey,
                typeToken.type,
                api,
                liveData?.value == null,
                pageNo == 1,
                getGoodsLiveData()
        )
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(callBack))
    }

    fun loadSearchGoodsByName(name: String?, status: Int, pageNo: Int) {
        // The prefix matches loadSearchGoodsByCategory's key but the cat= parameter keeps the keys
        // apart; a null name appears as the text null in the key.
        val cacheKey = "getSearchGoodsByCategory?cat=$name&status=$status&pageNO=$pageNo"
        val typeToken = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}
        val api = ApiClient.service?.getSearchGoodsByCategory(name, status, pageNo)
        val liveData = getGoodsLiveData()
        val callBack = object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                if (entity == null) {
                    onEmpty()
                } else {
                    getGoodsLiveData()?.value = entity
                }
            }

            override fun onError(msg: String?) {
                stringValue.value = msg
            }
        }

        addDisposable(ResultCache.loadWithCache(
                cacheKey,
                typeToken.type,
                api,
                liveData?.value == null,
                pageNo == 1,
                getGoodsLiveData()
        )
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(callBack))
    }

    /**
     * Same flow for getPDDGoodsList; status is part of the key, so the same cid with another
     * status is cached apart.
     */
    fun loadPddGoods(cid: Int, status: Int, pageNo: Int) {
        val cacheKey = "getPDDGoodsList?cid=$cid&status=$status&pageNO=$pageNo"
        val typeToken = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>() {}
        val api = ApiClient.service?.getPDDGoodsList(cid, status, pageNo)
        val liveData = getGoodsLiveData()
        val callBack = object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
            override fun onSuccess(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                if (entity == null) {
                    onEmpty()
                } else {
                    getGoodsLiveData()?.value = entity
                }
            }

            override fun onError(msg: String?) {
                stringValue.value = msg
            }
        }

        addDisposable(ResultCache.loadWithCache(
                cacheKey,
                typeToken.type,
                api,
                liveData?.value == null,
                pageNo == 1,
                getGoodsLiveData()
        )
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(callBack))
    }
}
