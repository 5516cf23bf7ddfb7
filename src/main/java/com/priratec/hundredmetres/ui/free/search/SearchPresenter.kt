package com.priratec.hundredmetres.ui.free.search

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
import com.priratec.hundredmetres.model.SearchInterfaceEntity
import com.priratec.hundredmetres.model.SearchPromptingEntity

/**
 * 搜索listPresenter
 */
class SearchPresenter(context: Context) : BasePresenter(context) {
    /**
     * The holders are created lazily by the getters below and stay null until first read, so code
     * inside this class goes through the getters.
     */
    private var promptingHolder: ObservableValue<List<SearchPromptingEntity>>? = null
    private var interfaceHolder: ObservableValue<List<SearchInterfaceEntity>>? = null
    private var recommendGoodsHolder: ObservableValue<List<GoodsByCategoryEntity>>? = null
    private var searchListHolder: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null

    /**
     * Gson needs a subclass of TypeToken to keep the full generic type at runtime. Each token
     * matches one endpoint's wrapped result and is handed to the cache to read stored responses
     * back.
     */
    class SearchPromptingType : TypeToken<HttpResult<List<SearchPromptingEntity>>>()
    class RecommendGoodsType : TypeToken<HttpResult<List<GoodsByCategoryEntity>>>()
    class SearchInterfaceType : TypeToken<HttpResult<List<SearchInterfaceEntity>>>()
    class SearchListType : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()
    val searchPromptingHolder: ObservableValue<List<SearchPromptingEntity>>
    get() {
        if(promptingHolder == null){
            promptingHolder = ObservableValue()
        }
        return promptingHolder!!
    }

    val searchInterfaceHolder: ObservableValue<List<SearchInterfaceEntity>>
        get() {
            if(interfaceHolder == null){
                interfaceHolder = ObservableValue()
            }
            return interfaceHolder!!
        }

    val recommendGoodsHolder2: ObservableValue<List<GoodsByCategoryEntity>>
        get() {
            if(recommendGoodsHolder == null){
                recommendGoodsHolder = ObservableValue()
            }
            return recommendGoodsHolder!!
        }
    val searchListHolder2: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>
        get() {
            if(searchListHolder == null){
                searchListHolder = ObservableValue()
            }
            return searchListHolder!!
        }
    /**
     * 加载搜索列表
     */
    fun loadSearchList(status: Int, keywords: String, pageNo: Int){
        // Cache key for this request. It holds status, keywords and page, so each keyword and page
        // combination is cached on its own.
        val url = "getTBSearchList?status=$status&keywords=$keywords&pageNO=$pageNo"
        val type = SearchListType().type
        // This is null when providerRetrofit is null, and it is passed on unchanged.
        val observable = ApiClient.service?.getTBSearchList(status, keywords, pageNo)
        val value = searchListHolder2
        // Passes whether the list holder is still empty and whether this is the first page, as
        // well as the holder itself.
        val disposable = ResultCache.loadWithCache(url, type, observable, value.value == null, pageNo == 1, searchListHolder2)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>?>() {
                override fun onSuccess(t: MultiPageEntity<GoodsByCategoryEntity>?) {
                    // A null result goes to onEmpty and leaves the holder's earlier value in
                    // place.
                    if(t == null){
                        onEmpty()
                    }else{
                        searchListHolder2.value = t
                    }
                }

                override fun onError(error: String?) {
                    // Errors go to the shared stringValue, so the last list shown is kept.
                    stringValue.value = error
                }

            })
        // Registered with the presenter so the subscription can be disposed along with it.
        addDisposable(disposable)
    }

    /**
     * 获取搜索提示
     */
    fun loadSearchPrompting(keywords: String){
        // The key includes the keywords, so prompts for different input are cached apart.
        val url = "getSearchPrompting?keywords=$keywords"
        val type = SearchPromptingType().type
        val observable = ApiClient.service?.searchPrompting(keywords)
        ResultCache.loadWithCache(url, type, observable)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<SearchPromptingEntity>?>() {
                override fun onSuccess(t: List<SearchPromptingEntity>?) {
                   if(t == null){
                       onEmpty()
                   }else{
                       searchPromptingHolder.value = t
                   }
                }

                override fun onError(error: String?) {
                    stringValue.value = error
                }

            })
    }

    /**
     * 获取搜索页数据
     */
    fun loadSearchInterface(){
        val type = SearchInterfaceType().type
        val observable = ApiClient.service?.getSearchInterfaces()
        // A fixed key, so there is only ever one cached copy of this data.
        ResultCache.loadWithCache("getSearchgInterface", type, observable)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<SearchInterfaceEntity>?>() {
                override fun onSuccess(t: List<SearchInterfaceEntity>?) {
                    if(t == null){
                        onEmpty()
                    }else{
                        searchInterfaceHolder.value = t
                    }
                }

                override fun onError(error: String?) {
                    stringValue.value = error
                }

            })
    }

    /**
     * 获取推荐商品
     */
    fun loadRecommendGoods(){
        val type = RecommendGoodsType().type
        val observable = ApiClient.service?.getRecommendGoods()
        ResultCache.loadWithCache("getSearchRecommendGoods", type, observable)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<GoodsByCategoryEntity>?>() {
                override fun onSuccess(t: List<GoodsByCategoryEntity>?) {
                    if(t == null){
                        onEmpty()
                    }else{
                        recommendGoodsHolder2.value = t
                    }
                }

                override fun onError(error: String?) {
                    stringValue.value = error
                }

            })
    }
}
