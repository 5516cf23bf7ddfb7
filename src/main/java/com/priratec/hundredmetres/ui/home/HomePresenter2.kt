package com.priratec.hundredmetres.ui.home

import android.content.Context
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.ShoppingCartListEntity
import com.priratec.hundredmetres.model.ShoppingGuessEntity

/**
 * Presenter for the home screen's cart list, cart item deletion and guess lists. Results go to the
 * three holders below; failures go to stringValue.
 */
class HomePresenter2(context: Context) : BasePresenter(context) {

    /**
     * The getter creates the holder on first read, so it never returns null despite the nullable
     * type. The private setter means observers keep the same instance.
     */
    var guessListData: ObservableValue<List<ShoppingGuessEntity>>? = null
        get() {
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

    var cartListData: ObservableValue<MultiPageEntity<ShoppingCartListEntity>>? = null
        get() {
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

    var resultData: ObservableValue<Any>? = null
        get() {
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

    /**
     * 获取购物车列表 获取购物车数据
     *
     * @param pageNO 页码
     */
    fun loadCartList(pageNO: Int) {
        // Each page is cached separately, e.g. page 2 uses "getCartList?pageNO=2".
        val cacheKey = "getCartList?pageNO=$pageNO"
        // The TypeToken subclass keeps the full generic type, including the HttpResult wrapper,
        // which erasure would otherwise lose.
        val type = CartListTypeToken().type

        // Besides the request, this passes whether no cart page has been shown yet, whether this
        // is the first page, and the holder itself.
        val observableValue = ResultCache.loadWithCache(cacheKey, type, ApiClient.service?.getCartList(pageNO),
            cartListData?.value == null, pageNO == 1, cartListData)
        // Registered through addDisposable so the base presenter holds this subscription.
        val disposable = observableValue.compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<ShoppingCartListEntity>>() {
                override fun onSuccess(entity: MultiPageEntity<ShoppingCartListEntity>?) {
                    // A null body goes to onEmpty instead, so this path never pushes null into
                    // cartListData.
                    if (entity == null) {
                        onEmpty()
                    } else {
                        cartListData?.value = entity
                    }
                }

                override fun onError(message: String) {
                    // Failures are reported through stringValue and leave cartListData at its last
                    // value.
                    stringValue.value = message
                }
            })
        addDisposable(disposable)
    }


    /**
     * 删除购物车商品
     */
    fun deleteCartItem(cartId: Int?) {
        val apiService = ApiClient.service
        val result = apiService?.deleteCartItem(cartId)?.compose(SchedulerTransformers.ioSchedulers())

        result?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(aBoolean: Any?) {
                resultData?.value = aBoolean
            }

            override fun onError(message: String) {
                stringValue.value = message
            }
        })

    }


    /**
     * 根据 goodsId 获取猜你喜好
     *
     * @param goodsId 商品id
     */
    fun loadGuessByGoodsId(goodsId: String) {
        // Cached per goods id, e.g. "getTBGuess?goods_id=42".
        val cacheKey = "getTBGuess?goods_id=$goodsId"
        val type = GoodsListTypeToken().type

        val observableValue = ResultCache.loadWithCache<List<GoodsByCategoryEntity>>(cacheKey, type, ApiClient.service?.getTbGuess(goodsId))
        observableValue.compose(SchedulerTransformers.ioSchedulers()).subscribeWith(object : ResultObserver<List<GoodsByCategoryEntity>>() {
            override fun onSuccess(goodsByCategoryEntities: List<GoodsByCategoryEntity>?) {
                if (goodsByCategoryEntities == null) {
                    onEmpty()
                } else {
                    val shoppingGuessEntityList = ArrayList<ShoppingGuessEntity>()

                    for (entity in goodsByCategoryEntities) {
                        // This source has no coupon window, so the coupon start and end fields are
                        // null. Item order is kept.
                        val guessEntity = ShoppingGuessEntity(
                            entity.cid, entity.category_name, entity.goods_id, entity.goods_img,
                            entity.goods_name, entity.coupon_money, entity.reserve_price,
                            entity.goods_price, entity.goods_sales, entity.goods_url,
                            null, null, entity.supplier_code
                        )
                        shoppingGuessEntityList.add(guessEntity)
                    }

                    // Both guess loaders publish to the same holder, so whichever completes last
                    // is what observers see.
                    guessListData?.value = shoppingGuessEntityList
                }
            }

            override fun onError(message: String) {
                stringValue.value = message
            }
        })
    }

    /**
     * 获取猜你喜欢数据
     */
    fun loadGuess(goodsId: String, typeStatus: Int, cid: String, categoryName: String, supplierCode: String) {
        // All five arguments are in the key, so calls differing in any one of them get separate
        // cache entries.
        val cacheKey = "getGuess?goods_id=$goodsId&typeStatus=$typeStatus&cid=$cid&category_name=$categoryName&supplier_code=$supplierCode"
        val type = GuessListTypeToken().type

        val observableValue = ResultCache.loadWithCache<List<ShoppingCartListEntity>>(
            cacheKey,
            type,
            ApiClient.service?.getGuessShoppingCarts(goodsId, typeStatus, cid, categoryName, supplierCode)
        )
        observableValue.compose(SchedulerTransformers.ioSchedulers()).subscribeWith(object : ResultObserver<List<ShoppingCartListEntity>>() {
            override fun onSuccess(list: List<ShoppingCartListEntity>?) {

                if (list == null) {
                    onEmpty()
                } else {
                    val shoppingGuessEntityList = ArrayList<ShoppingGuessEntity>()

                    for (entity in list) {
                        // Unlike loadGuessByGoodsId, this copies coupon_start and coupon_end from
                        // the source item.
                        val guessEntity = ShoppingGuessEntity(
                            entity.cid, entity.category_name, entity.goods_id, entity.goods_img,
                            entity.goods_name, entity.coupon_money, entity.reserve_price,
                            entity.goods_price, entity.goods_sales, entity.goods_url,
                            entity.coupon_start, entity.coupon_end, entity.supplier_code
                        )
                        shoppingGuessEntityList.add(guessEntity)
                    }

                    guessListData?.value = shoppingGuessEntityList
                }
            }

            override fun onError(message: String) {
                stringValue.value = message
            }
        })
    }
}
