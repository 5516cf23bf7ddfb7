package com.priratec.hundredmetres.ui.free.mall

import android.content.Context
import com.renvafen.utils.h
import com.renvafen.utils.n
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.GoodsDraphicEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.ShoppingDetailsEntity
import com.priratec.hundredmetres.model.TBCommentEntity
import com.priratec.hundredmetres.model.TaobaoAuthEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity

/**
 * Each fetch publishes to its own ObservableValue. Failures from most fetches go to the inherited
 * stringValue instead, so one message slot serves every request here, and a message there does not
 * say which request failed.
 */
class MallViewModel(context: Context) : BasePresenter(context) {
    fun addToCart(
        product_type: Int,
        uid: String?,
        goods_id: String?,
        item_id: String?,
        spec_id: String?,
        goods_title: String?,
        shop_id: String?,
        shop_name: String?,
        goods_price: String?,
        coupon_price: String?,
        goods_session: String?,
        goods_img: String?,
        cid: String?,
        sub_item: String?,
        supplier_code: String?,
        cartSource: String?
    ) {
        // Every step uses ?., so a null service or a null call skips the request entirely. In that
        // case neither objectValue nor stringValue changes.
        ApiClient.service
            ?.addToCart(
                product_type,
                uid,
                goods_id,
                item_id,
                spec_id,
                goods_title,
                shop_id,
                shop_name,
                goods_price,
                coupon_price,
                goods_session,
                goods_img,
                cid,
                sub_item,
                supplier_code,
                cartSource
            )
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any?>() {
                override fun onSuccess(result: Any?) {
                    // objectValue is inherited and not specific to the cart, so observers of cart
                    // results read them there.
                    objectValue.setValue(result)
                    // The notice is shown only after the request succeeds. A failed add reaches
                    // stringValue without it.
                    n.ʻ(context, "已加入购物车")
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    /**
     * The value is created on first read and then reused, so an observer attached before the fetch
     * and the later setValue work on the same instance. The other lazily created values below
     * follow the same rule.
     */
    private var _goodsDetail: ObservableValue<ShoppingDetailsEntity>? = null
    val goodsDetail: ObservableValue<ShoppingDetailsEntity>
        get() {
            if (null == _goodsDetail) {
                _goodsDetail = ObservableValue()
            }

            return _goodsDetail!!
        }

    /**
     * fetchGoodsDetail, fetchGoodsDetailById and fetchGoodsDetailByItemId all publish into
     * goodsDetail. When several are in flight, observers see whichever response arrives last.
     */
    fun fetchGoodsDetail(product_type: Int, goods_id: String?, supplier_code: String?) {
        ApiClient.service
            ?.getShoppingDetails(product_type, goods_id, supplier_code)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<ShoppingDetailsEntity?>() {
                override fun onSuccess(result: ShoppingDetailsEntity?) {
                    // A null body calls onEmpty() and leaves goodsDetail untouched, so observers
                    // keep the previous item.
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    goodsDetail?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    fun fetchGoodsDetailById(goods_id: String?) {
        ApiClient.service
            ?.getShoppingDetailsById(goods_id)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<ShoppingDetailsEntity?>() {
                override fun onSuccess(result: ShoppingDetailsEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    goodsDetail?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    fun fetchGoodsDetailByItemId(item_id: String?) {
        ApiClient.service
            ?.getShoppingDetailsByItemId(item_id)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<ShoppingDetailsEntity?>() {
                override fun onSuccess(result: ShoppingDetailsEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    goodsDetail?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }


    private var _tbComment: ObservableValue<TBCommentEntity>? = null
    val tbComment: ObservableValue<TBCommentEntity>
        get() {
            if (null == _tbComment) {
                _tbComment = ObservableValue()
            }

            return _tbComment!!
        }

    fun fetchTbComment(goods_id: String?) {
        ApiClient.service
            ?.getTbComment(goods_id)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TBCommentEntity?>() {
                override fun onSuccess(result: TBCommentEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    tbComment?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    /**
     * This is kept apart from goodsDetail so that getGoodsInfo results, requested with full_info,
     * never replace details loaded by the other three fetches.
     */
    private var _goodsDetailAlt: ObservableValue<ShoppingDetailsEntity>? = null
    val goodsDetailAlt: ObservableValue<ShoppingDetailsEntity>
        get() {
            if (null == _goodsDetailAlt) {
                _goodsDetailAlt = ObservableValue()
            }

            return _goodsDetailAlt!!
        }

    fun fetchGoodsDetailAlt(
        product_type: Int,
        goods_id: String?,
        supplier_code: String?,
        full_info: String?
    ) {
        ApiClient.service
            ?.getGoodsInfo(product_type, goods_id, supplier_code, full_info)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<ShoppingDetailsEntity?>() {
                override fun onSuccess(result: ShoppingDetailsEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    goodsDetailAlt?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }


    private var _goodsDraphic: ObservableValue<GoodsDraphicEntity>? = null
    val goodsDraphic: ObservableValue<GoodsDraphicEntity>
        get() {
            if (null == _goodsDraphic) {
                _goodsDraphic = ObservableValue()
            }

            return _goodsDraphic!!
        }

    fun fetchGraphicDetails(goods_id: String?, supplier_code: String?, typeStatus: Int) {
        // The string is built from the same arguments as the request, so calls with equal
        // arguments give ResultCache equal strings. A null argument prints as "null": goods_id
        // "42", supplier_code null and typeStatus 1 give
        // "getGraphicDetails?goods_id=42&supplier_code=null&typeStatus=1". Keep the field order
        // stable, because reordering changes every string.
        val url = "getGraphicDetails?" + "goods_id=" + goods_id +
                "&supplier_code=" + supplier_code + "&typeStatus=" + typeStatus
        // The anonymous TypeToken subclass keeps the full generic type
        // HttpResult<GoodsDraphicEntity>, which a plain class literal would lose to erasure. Gson
        // needs that type to rebuild the wrapped entity.
        val type = object : com.google.gson.reflect.TypeToken<HttpResult<GoodsDraphicEntity>?>() {}.type
        // No ?. chain follows this call, so when getApiService() returns null, loadWithCache still
        // runs and receives a null request.
        val apiDetails = ApiClient.service?.getGoodsGraphicDetails(goods_id, supplier_code, typeStatus)

        ResultCache.loadWithCache<GoodsDraphicEntity>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<GoodsDraphicEntity?>() {
                override fun onSuccess(result: GoodsDraphicEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    goodsDraphic?.setValue(result)
                }

                // Failures are dropped here. stringValue is not set, and goodsDraphic keeps
                // whatever it last held.
                override fun onError(message: String?) {
                }
            })
    }


    private var _tbCommandList: ObservableValue<List<Any?>>? = null
    val tbCommandList: ObservableValue<List<Any?>>
        get() {
            if (null == _tbCommandList) {
                _tbCommandList = ObservableValue()
            }

            return _tbCommandList!!
        }

    fun fetchTbCommandList(
        goods_id: String?,
        product_type: Int,
        customize_category_goods_id: String?
    ) {
        // product_type goes into the string under the key "kind". The same three arguments go to
        // getTbCommandUrl, so change both together.
        val url =
            "getTBCommandListData?goods_id=" + goods_id + "&kind=" + product_type + "&customize_category_goods_id=" + customize_category_goods_id
        // Elements are typed as Any, so Gson returns its untyped forms (maps, lists, strings,
        // doubles). Callers must inspect each item themselves.
        val type = object : com.google.gson.reflect.TypeToken<HttpResult<List<Any>>?>() {}.type
        val apiDetails = ApiClient.service?.getTbCommandUrl(goods_id, product_type, customize_category_goods_id)

        ResultCache.loadWithCache<List<Any>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<Any?>?>() {
                // An empty list is not null, so it is published. Only a null body goes to
                // onEmpty().
                override fun onSuccess(result: List<Any?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    tbCommandList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    private var _jdCommandList: ObservableValue<List<Any?>>? = null
    val jdCommandList: ObservableValue<List<Any?>>
        get() {
            if (null == _jdCommandList) {
                _jdCommandList = ObservableValue()
            }

            return _jdCommandList!!
        }

    fun fetchJdCommandList(
        goods_id: String?,
        product_type: Int,
        customize_category_goods_id: String?
    ) {
        // This has the same shape as the Taobao list but a different prefix, so the two never
        // produce the same string for the same arguments.
        val url =
            "getJDCommandListData?goods_id=" + goods_id + "&kind=" + product_type + "&customize_category_goods_id=" + customize_category_goods_id
        val type = object : com.google.gson.reflect.TypeToken<HttpResult<List<Any>>?>() {}.type
        val apiDetails = ApiClient.service?.getJdCommandUrl(goods_id, product_type, customize_category_goods_id)

        ResultCache.loadWithCache<List<Any>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<Any?>?>() {
                override fun onSuccess(result: List<Any?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }
                    jdCommandList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    private var _pddCommandList: ObservableValue<List<Any?>>? = null
    val pddCommandList: ObservableValue<List<Any?>>
        get() {
            if (null == _pddCommandList) {
                _pddCommandList = ObservableValue()
            }

            return _pddCommandList!!
        }

    fun fetchPddCommandList(
        goods_id: String?,
        product_type: Int,
        customize_category_goods_id: String?
    ) {
        val url =
            "getPDDCommandListData?goods_id=" + goods_id + "&kind=" + product_type + "&customize_category_goods_id=" + customize_category_goods_id
        val type = object : com.google.gson.reflect.TypeToken<HttpResult<List<Any>>?>() {}.type
        val apiDetails = ApiClient.service?.getPddCommandUrl(goods_id, product_type, customize_category_goods_id)

        ResultCache.loadWithCache<List<Any>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<Any?>?>() {
                override fun onSuccess(result: List<Any?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    pddCommandList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    private var _wphCommandList: ObservableValue<List<Any?>>? = null
    val wphCommandList: ObservableValue<List<Any?>>
        get() {
            if (null == _wphCommandList) {
                _wphCommandList = ObservableValue()
            }

            return _wphCommandList!!
        }

    fun fetchWphCommandList(
        goods_id: String?
    ) {
        // The template prints a null goods_id as "null", just like the concatenations above.
        val url = "getWPHCommandListData?goods_id=$goods_id"
        val type = object : com.google.gson.reflect.TypeToken<HttpResult<List<Any>>?>() {}.type
        val apiDetails = ApiClient.service?.getWphCommandUrl(goods_id)

        ResultCache.loadWithCache<List<Any>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<Any?>?>() {
                override fun onSuccess(result: List<Any?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }
                    wphCommandList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    private var _snCommandList: ObservableValue<List<Any?>>? = null
    val snCommandList: ObservableValue<List<Any?>>
        get() {
            if (null == _snCommandList) {
                _snCommandList = ObservableValue()
            }

            return _snCommandList!!
        }

    /**
     * goods_id and supplier_code appear in both the string and the getSnCommandUrl call. Adding a
     * request argument without adding it to the string would make different requests share one
     * string.
     */
    fun fetchSnCommandList(
        goods_id: String?,
        supplier_code: String?
    ) {
        val url = "getSNCommandListData?goods_id=" + goods_id + "&supplier_code=" + supplier_code
        val type = object : com.google.gson.reflect.TypeToken<HttpResult<List<Any>>?>() {}.type
        val apiDetails = ApiClient.service?.getSnCommandUrl(goods_id, supplier_code)

        ResultCache.loadWithCache<List<Any>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<Any?>?>() {
                override fun onSuccess(result: List<Any?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    snCommandList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    private var _guessList: ObservableValue<List<GoodsByCategoryEntity?>>? = null
    val guessList: ObservableValue<List<GoodsByCategoryEntity?>>
        get() {
            if (null == _guessList) {
                _guessList = ObservableValue()
            }

            return _guessList!!
        }

    fun fetchGuessList(
        goods_id: String?,
        typeStatus: Int,
        cids: String?,
        category_name: String?,
        supplier_code: String?
    ) {
        // cids is written under the key "cid". The string must stay in step with the five
        // arguments passed to getGuessGoods.
        val url =
            "getGuess?goods_id=" + goods_id + "&typeStatus=" + typeStatus + "&cid=" + cids + "&category_name=" + category_name + "&supplier_code=" + supplier_code
        val type =
            object : com.google.gson.reflect.TypeToken<HttpResult<List<GoodsByCategoryEntity>>?>() {}.type
        val apiDetails = ApiClient.service?.getGuessGoods(goods_id, typeStatus, cids, category_name, supplier_code)

        ResultCache.loadWithCache<List<GoodsByCategoryEntity>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<GoodsByCategoryEntity?>?>() {
                override fun onSuccess(result: List<GoodsByCategoryEntity?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    guessList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    /**
     * This publishes into guessList just as fetchGuessList does. Both share one stream, and the
     * later response replaces the earlier one.
     */
    fun fetchTbGuessList(
        goods_id: String?
    ) {
        val url = "getTBGuess?goods_id=" + goods_id
        val type =
            object : com.google.gson.reflect.TypeToken<HttpResult<List<GoodsByCategoryEntity>>?>() {}.type
        val apiDetails = ApiClient.service?.getTbGuessGoods(goods_id)

        ResultCache.loadWithCache<List<GoodsByCategoryEntity>>(url, type, apiDetails)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<GoodsByCategoryEntity?>?>() {
                override fun onSuccess(result: List<GoodsByCategoryEntity?>?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    guessList?.setValue(result)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message);
                }
            })
    }

    private var _taobaoAuth: ObservableValue<TaobaoAuthEntity>? = null
    val taobaoAuth: ObservableValue<TaobaoAuthEntity>
        get() {
            if (null == _taobaoAuth) {
                _taobaoAuth = ObservableValue()
            }

            return _taobaoAuth!!
        }

    fun fetchTaobaoAuth() {
        ApiClient.service
            ?.getPddAuthStatus()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TaobaoAuthEntity?>() {
                override fun onSuccess(result: TaobaoAuthEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    taobaoAuth?.setValue(result)
                }

                // The message is passed to h.ʻ and stringValue is not set, so this failure stays
                // out of the shared message slot. taobaoAuth keeps its previous value.
                override fun onError(message: String?) {
                    h.ʻ("获取授权状态失败" + message)
                }
            })
    }

    private var _teachingVideo: ObservableValue<TeachingVideoEntity>? = null
    val teachingVideo: ObservableValue<TeachingVideoEntity>
        get() {
            if (null == _teachingVideo) {
                _teachingVideo = ObservableValue()
            }

            return _teachingVideo!!
        }

    fun fetchTeachingVideo() {
        ApiClient.service
            ?.pddEmpower()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TeachingVideoEntity?>() {
                override fun onSuccess(result: TeachingVideoEntity?) {
                    if (null == result) {
                        onEmpty()
                        return
                    }

                    teachingVideo?.setValue(result)
                }

                // As in fetchTaobaoAuth, failures are not sent to stringValue, and teachingVideo
                // keeps its previous value.
                override fun onError(message: String?) {
                    h.ʻ("获取授权状态失败" + message)
                }
            })
    }

}
