/*
 * Declares the Retrofit HTTP contract the app uses to reach its backend. Each method maps to one
 * path: GET arguments become query parameters, @FormUrlEncoded POST arguments become form fields,
 * and one method sends a multipart upload. Retrofit builds the implementation at runtime. Each
 * call returns an RxJava 2 Observable that runs the request only when subscribed, and each
 * subscription runs it again. All responses except the two WeChat calls come wrapped in
 * HttpResult, with paged lists nested in MultiPageEntity. The interface holds no state, so it
 * imposes no call order of its own.
 */
package com.priratec.hundredmetres.api

import com.priratec.hundredmetres.model.AddressListEntity;
import com.priratec.hundredmetres.model.BaiMiCategoryEntity;
import com.priratec.hundredmetres.model.BannerListEntity;
import com.priratec.hundredmetres.model.BrandInfoEntity;
import com.priratec.hundredmetres.model.BuildingListEntity;
import com.priratec.hundredmetres.model.CSOrderListEntity;
import com.priratec.hundredmetres.model.CouponListEntity;
import com.priratec.hundredmetres.model.CustomizeModuleEntity;
import com.priratec.hundredmetres.model.DMOrderListEntity;
import com.priratec.hundredmetres.model.EjectSearchEntity;
import com.priratec.hundredmetres.model.GoodsByCategoryEntity;
import com.priratec.hundredmetres.model.GoodsDetailEntity;
import com.priratec.hundredmetres.model.GoodsDraphicEntity;
import com.priratec.hundredmetres.model.GoodsListEntity;
import com.priratec.hundredmetres.model.HomeActiveInfoEntity;
import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.InviteInfoEntity;
import com.priratec.hundredmetres.model.InviteRecordEntity;
import com.priratec.hundredmetres.model.JudgeFromEntity;
import com.priratec.hundredmetres.model.LoginInfoEntity;
import com.priratec.hundredmetres.model.MarketCategoryEntity;
import com.priratec.hundredmetres.model.MessageListEntity;
import com.priratec.hundredmetres.model.MessageTypeEntity;
import com.priratec.hundredmetres.model.MultiPageEntity;
import com.priratec.hundredmetres.model.NoticeListEntity;
import com.priratec.hundredmetres.model.OrderCardInfoEntity;
import com.priratec.hundredmetres.model.OrderCompleteEntity;
import com.priratec.hundredmetres.model.OrderDateListEntity;
import com.priratec.hundredmetres.model.OrderDetailEntity;
import com.priratec.hundredmetres.model.OrderInfoEntity;
import com.priratec.hundredmetres.model.OrderListEntity;
import com.priratec.hundredmetres.model.OrderNumEntity;
import com.priratec.hundredmetres.model.OrderPackageEntity;
import com.priratec.hundredmetres.model.OrderTakeInfoEntity;
import com.priratec.hundredmetres.model.PlansDateEntity;
import com.priratec.hundredmetres.model.PlansListEntity;
import com.priratec.hundredmetres.model.RoomListEntity;
import com.priratec.hundredmetres.model.SchoolListEntity;
import com.priratec.hundredmetres.model.SearchInterfaceEntity;
import com.priratec.hundredmetres.model.SearchPromptingEntity;
import com.priratec.hundredmetres.model.ShoppingCartListEntity;
import com.priratec.hundredmetres.model.ShoppingDetailsEntity;
import com.priratec.hundredmetres.model.StationInfoEntity;
import com.priratec.hundredmetres.model.StationListEntity;
import com.priratec.hundredmetres.model.TAMOrderListEntity;
import com.priratec.hundredmetres.model.TBCommentEntity;
import com.priratec.hundredmetres.model.TMOrderListEntity;
import com.priratec.hundredmetres.model.TaobaoAuthEntity;
import com.priratec.hundredmetres.model.TbHalfPriceEntity;
import com.priratec.hundredmetres.model.TbPanicBuyingEntity;
import com.priratec.hundredmetres.model.TeachingVideoEntity;
import com.priratec.hundredmetres.model.UploadPhotoEntity;
import com.priratec.hundredmetres.model.UserInfoEntity;
import com.priratec.hundredmetres.model.WalletBillEntity;
import com.priratec.hundredmetres.model.WalletInfoEntity;
import com.priratec.hundredmetres.model.WechatAuthEntity;
import com.priratec.hundredmetres.model.WechatUserEntity;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Paths are relative, so the base URL given to the Retrofit builder picks the host for everything
 * except the two absolute WeChat URLs. Banner comments group the methods by server area. Paged
 * methods give limit a Kotlin default of 10. For example, getGoodsList(2) requests
 * page=2&limit=10. Retrofit leaves out a query parameter or form field whose argument is null, so
 * nullable parameters act as optional filters.
 */
interface ApiService {

    /**-----------------------------------------------------------------------------------------------------
     * 百米相关
     * -----------------------------------------------------------------------------------------------------*/
    @GET("banner/showList")
    fun getBannerList(
        @Query("type") type: Int
    ): Observable<HttpResult<List<BannerListEntity>>>

    /**
     * Takes no arguments and returns one unpaged list, so the whole result arrives in a single
     * response.
     */
    @GET("market/recommendGoods")
    fun getRecommendGoods(): Observable<HttpResult<List<GoodsByCategoryEntity>>>

    /**
     * Kotlin callers may pass only the page. getGoodsList(3) sends page=3&limit=10, the third
     * block of ten items as the server pages them.
     */
    @GET("shop/goodsList")
    fun getGoodsList(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>

    /**
     * The query key here is the singular "keyword", while most other search calls use "keywords".
     * A null keyword sends only page and limit.
     */
    @GET("shop/search")
    fun searchGoods(
        @Query("keyword") keyword: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>

    /**
     * Unpaged category list with no filter parameters.
     */
    @GET("preference/category")
    fun getBaiMiCategories(): Observable<HttpResult<List<BaiMiCategoryEntity>>>

    /**
     * The category id is a non-null Int, so customize_category_id is always sent. Only limit has a
     * default.
     */
    @GET("preference/goodsList")
    fun getBaiMiGoodsList(
        @Query("customize_category_id") customizeCategoryId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * status is required while keywords is nullable, so a null keyword still sends status, page
     * and limit.
     */
    @GET("preference/search")
    fun getBaiMiSearchList(
        @Query("status") status: Int,
        @Query("keywords") keywords: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * The Kotlin parameter is called keyword but goes out as "keywords". The result is a single
     * entity rather than a list or page.
     */
    @GET("preference/commandSearch")
    fun searchBaiMiCommand(
        @Query("keywords") keyword: String?
    ): Observable<HttpResult<GoodsByCategoryEntity>>

    /**
     * Needs all three identifiers. Compared with getGoodsInfo, only the path and the missing
     * goods_url differ, and both decode into ShoppingDetailsEntity, so callers can handle either
     * result the same way.
     */
    @GET("market/goodsDetail")
    fun getShoppingDetails(
        @Query("type") type: Int,
        @Query("goods_id") goodsId: String,
        @Query("supplier_code") supplierCode: String
    ): Observable<HttpResult<ShoppingDetailsEntity>>

    /**
     * goods_url is the only optional argument. When it is null the request matches
     * getShoppingDetails apart from the path.
     */
    @GET("market/goodsInfo")
    fun getGoodsInfo(
        @Query("type") type: Int,
        @Query("goods_id") goodsId: String,
        @Query("goods_url") goodsUrl: String?,
        @Query("supplier_code") supplierCode: String
    ): Observable<HttpResult<ShoppingDetailsEntity>>

    /**
     * The same three identifiers as the detail calls, but in a different order: goods_id,
     * supplier_code, type. Positional callers copying arguments from getShoppingDetails must
     * reorder them.
     */
    @GET("market/graphicDetails")
    fun getGoodsGraphicDetails(
        @Query("goods_id") goodsId: String,
        @Query("supplier_code") supplierCode: String,
        @Query("type") type: Int
    ): Observable<HttpResult<GoodsDraphicEntity>>

    /**
     * The Kotlin parameter mallType is sent under the query key "type". A null text leaves out the
     * text parameter.
     */
    @GET("market/ejectSearch")
    fun ejectSearch(
        @Query("type") mallType: Int,
        @Query("text") text: String?
    ): Observable<HttpResult<EjectSearchEntity>>

    /**
     * The only argument is nullable, so a null text sends the request with no query string.
     */
    @GET("market/judgeFrom")
    fun judgeFrom(@Query("text") text: String?): Observable<HttpResult<JudgeFromEntity>>

    /**
     * Hits the same path with the same five parameters as getGuessGoods. Only the declared element
     * type differs, so this method decodes the response items as ShoppingCartListEntity. cid is
     * the only parameter left out when null.
     */
    @GET("market/guess")
    fun getGuessShoppingCarts(
        @Query("goods_id") goodsId: String,
        @Query("type") type: Int,
        @Query("cid") cid: String?,
        @Query("category_name") categoryName: String,
        @Query("supplier_code") supplierCode: String
    ): Observable<HttpResult<List<ShoppingCartListEntity>>>

    /**
     * Twin of getGuessShoppingCarts that decodes the same response into GoodsByCategoryEntity
     * items. Which method is called decides how the JSON is mapped.
     */
    @GET("market/guess")
    fun getGuessGoods(
        @Query("goods_id") goodsId: String,
        @Query("type") type: Int,
        @Query("cid") cid: String?,
        @Query("category_name") categoryName: String,
        @Query("supplier_code") supplierCode: String
    ): Observable<HttpResult<List<GoodsByCategoryEntity>>>

    /**
     * A null goodsId leaves goods_id off the request entirely.
     */
    @GET("shop/goodsDetail")
    fun getGoodsDetail(@Query("goods_id") goodsId: String?): Observable<HttpResult<GoodsDetailEntity>>

    /**
     * The result is a string-to-string map whose keys come from the server response, not from a
     * typed entity.
     */
    @GET("shop/preferentialUrl")
    fun getPreferentialUrl(@Query("goods_id") goodsId: String?): Observable<HttpResult<Map<String, String>>>


    /**
     * type is an Int? here, so passing null drops the type filter instead of sending a number.
     */
    @GET("market/customizeModule")
    fun getCustomizeModules(
        @Query("type") type: Int?
    ): Observable<HttpResult<List<CustomizeModuleEntity>>>

    /**
     * Pages through one module's goods; module_id is required on every page request.
     */
    @GET("market/moduleGoods")
    fun getModuleGoods(
        @Query("module_id") moduleId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Parameterless and unpaged. It decodes into the same MarketCategoryEntity as
     * getCategoryInfoTwo and getTbCategories.
     */
    @GET("market/categoryInfoOne")
    fun getCategoryInfoOne(): Observable<HttpResult<List<MarketCategoryEntity>>>

    /**
     * Same shape as getCategoryInfoOne with a different path.
     */
    @GET("market/categoryInfoTwo")
    fun getCategoryInfoTwo(): Observable<HttpResult<List<MarketCategoryEntity>>>

    /**
     * type and status are both non-null Ints, so both go out on every page request, along with
     * page and limit.
     */
    @GET("market/goodsList")
    fun getEachMallGoods(
        @Query("type") type: Int,
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Same parameters as getBaiMiSearchList plus a required type. A null keywords is dropped while
     * the other four are always sent.
     */
    @GET("market/search")
    fun getGoodsSearchList(
        @Query("type") type: Int,
        @Query("status") status: Int,
        @Query("keywords") keywords: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * cid is an Int here, unlike the String cid in the guess and category-search calls.
     */
    @GET("market/activeList")
    fun getActivityList(
        @Query("type") type: Int,
        @Query("cid") cid: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Decodes into TeachingVideoEntity, the same entity reused by getWebActiveUrl, getTreatyUrl,
     * getTeachingVideo and getPlaybill.
     */
    @GET("market/pddEmpower")
    fun pddEmpower(): Observable<HttpResult<TeachingVideoEntity>>

    /**
     * Paged cart listing. The items share ShoppingCartListEntity with getGuessShoppingCarts.
     */
    @GET("market/cartList")
    fun getCartList(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<ShoppingCartListEntity>>>

    /**
     * Each of the sixteen arguments is a non-null String or Int, so Kotlin makes callers supply
     * every field. An empty string is still sent as a field with an empty value. The parameter
     * customizeCategoryGoodsId goes out as "goods_id". The result type is Any, so only the
     * HttpResult wrapper is meaningful.
     */
    @FormUrlEncoded
    @POST("market/addCart")
    fun addToCart(
        @Field("type") type: Int,
        @Field("goods_id") customizeCategoryGoodsId: String,
        @Field("goods_img") goodsImg: String,
        @Field("goods_name") goodsName: String,
        @Field("shop_name") shopName: String,
        @Field("goods_sales") goodsSales: String,
        @Field("reserve_price") reservePrice: String,
        @Field("goods_price") goodsPrice: String,
        @Field("coupon_money") couponMoney: String,
        @Field("cid") cid: String,
        @Field("category_name") categoryName: String,
        @Field("goods_url") goodsUrl: String,
        @Field("coupon_start") couponStart: String,
        @Field("coupon_end") couponEnd: String,
        @Field("shop_logo") shopLogo: String,
        @Field("supplier_code") supplierCode: String
    ): Observable<HttpResult<Any>>

    /**
     * cartId is nullable. When it is null, the POST goes out without a cart_id field.
     */
    @FormUrlEncoded
    @POST("market/delCart")
    fun deleteCartItem(
        @Field("cart_id") cartId: Int?
    ): Observable<HttpResult<Any>>


    /**-----------------------------------------------------------------------------------------------------
     * 第三方相关
     * -----------------------------------------------------------------------------------------------------*/
    @GET("third/homeInfo")
    fun getHomeInfo(): Observable<HttpResult<HomeActiveInfoEntity>>

    /**
     * Takaobao-style search with the same query shape as getBaiMiSearchList: required status,
     * optional keywords, then paging.
     */
    @GET("third/tbSearch")
    fun getTBSearchList(
        @Query("status") status: Int,
        @Query("keywords") keywords: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * A null goodsId sends no goods_id. The result shares ShoppingDetailsEntity with the market
     * and Taobao detail calls.
     */
    @GET("third/jdGoodsDetail")
    fun getJdGoodsDetail(@Query("goods_id") goodsId: String?): Observable<HttpResult<ShoppingDetailsEntity>>

    /**
     * Same contract as getJdGoodsDetail on a different path.
     */
    @GET("third/tbGoodsDetail")
    fun getTbGoodsDetail(@Query("goods_id") goodsId: String?): Observable<HttpResult<ShoppingDetailsEntity>>

    /**
     * cid is a required Int sent with every page.
     */
    @GET("third/tbRecommendGoods")
    fun getTbRecommendedList(
        @Query("cid") cid: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * pid is the only filter, and the result is one unpaged list of MarketCategoryEntity.
     */
    @GET("third/category")
    fun getTbCategories(@Query("pid") pid: Int): Observable<HttpResult<List<MarketCategoryEntity>>>

    /**
     * type plus paging. limit defaults to 10 like the other list calls.
     */
    @GET("third/tbFreeShippingChoice")
    fun getTbNineShippingList(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * kind is a non-null String. The result type is also used by getTbHalfPriceItems.
     */
    @GET("third/tbPanicBuying")
    fun getTbPanicBuying(@Query("kind") kind: String): Observable<HttpResult<TbPanicBuyingEntity>>

    /**
     * Same path and parameter as getTbHalfPrice, but decoded into TbPanicBuyingEntity. The chosen
     * method alone decides which entity the JSON fills.
     */
    @GET("third/tbHalfPirce")
    fun getTbHalfPriceItems(@Query("kind") kind: String): Observable<HttpResult<TbPanicBuyingEntity>>

    /**
     * Both type and cid are required Ints on each page request.
     */
    @GET("third/tbRankingList")
    fun getTbRankingList(
        @Query("type") type: Int,
        @Query("cid") cid: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Parameterless, unpaged list.
     */
    @GET("third/searchInterface")
    fun getSearchInterfaces(): Observable<HttpResult<List<SearchInterfaceEntity>>>

    /**
     * A null keywords sends the request with no query parameter.
     */
    @GET("third/searchPrompting")
    fun getSearchPrompting(@Query("keywords") keywords: String?): Observable<HttpResult<List<SearchPromptingEntity>>>

    /**
     * goodsId is non-null here, so goods_id is always sent. This differs from getTbGuess, where it
     * may be omitted.
     */
    @GET("third/tbComment")
    fun getTbComment(@Query("goods_id") goodsId: String): Observable<HttpResult<TBCommentEntity>>

    /**
     * Returns an unpaged list, so there is no page or limit to pass.
     */
    @GET("third/tbGuess")
    fun getTbGuess(@Query("goods_id") goodsId: String?): Observable<HttpResult<List<GoodsByCategoryEntity>>>

    /**
     * Twin of getTbHalfPriceItems on the same path, decoding into TbHalfPriceEntity instead.
     */
    @GET("third/tbHalfPirce")
    fun getTbHalfPrice(@Query("kind") kind: String): Observable<HttpResult<TbHalfPriceEntity>>


    /**
     * Search without a status parameter. Only keywords may be left out.
     */
    @GET("depot/jdSearch")
    fun getJDSearchList(
        @Query("keywords") keywords: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Same contract as getJDSearchList on the PDD path.
     */
    @GET("depot/pddSearch")
    fun getPDDSearchList(
        @Query("keywords") keywords: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * cid and status are required Ints, followed by paging.
     */
    @GET("depot/pddGoodsList")
    fun getPDDGoodsList(
        @Query("cid") cid: Int,
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Paging-only list. Calling getJDRealTimeList(1) sends page=1&limit=10.
     */
    @GET("third/jdRealTimeList")
    fun getJDRealTimeList(@Query("page") page: Int, @Query("limit") limit: Int = 10): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * cid is a required Int on each page request.
     */
    @GET("depot/jdGoodsList")
    fun getJDGoodsList(
        @Query("cid") cid: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Paging-only list with the default limit of 10.
     */
    @GET("third/jdBrandDiscount")
    fun getJDBrandDiscount(@Query("page") page: Int, @Query("limit") limit: Int = 10): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * The Kotlin name mlimit does not matter on the wire: the annotation sends it as "limit".
     */
    @GET("third/jdFreeShippingChoice")
    fun getJDFreeShippingChoice(@Query("page") page: Int, @Query("limit") mlimit: Int = 10): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>


    /**
     * type selects which activity URL entity the server returns.
     */
    @GET("depot/webActiveUrl")
    fun getWebActiveUrl(@Query("type") type: Int): Observable<HttpResult<TeachingVideoEntity>>

    /**
     * cid is a String? here, so null drops the category filter while status and paging are still
     * sent.
     */
    @GET("third/tbSearchGoodsByCategory")
    fun getSearchGoodsByCategory(
        @Query("cid") cid: String?,
        @Query("status") status: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Like getJDFreeShippingChoice, the limit argument is named mlimit but is sent as "limit".
     */
    @GET("third/largeCoupon")
    fun getTBBigStampsGoods(@Query("page") page: Int, @Query("limit") mlimit: Int = 10): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**
     * Paged brand list keyed by a required Int cid. The items decode into BrandInfoEntity rather
     * than goods.
     */
    @GET("third/tbBrandInfo")
    fun getTbBrandInfo(
        @Query("cid") cid: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<BrandInfoEntity>>>

    /**
     * brand_id is a required Int. Each page returns goods for that one brand.
     */
    @GET("third/tbBrandGoodsList")
    fun getTbBrandGoodsList(
        @Query("brand_id") brandId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>

    /**-----------------------------------------------------------------------------------------------------
     * 跑腿相关
     * -----------------------------------------------------------------------------------------------------*/
    @GET("transport/orderInfo")
    fun getTMOrderInfo(@Query("type") type: Int): Observable<HttpResult<List<TMOrderListEntity>>>

    /**
     * page defaults to 1 and limit to 10, so callers can pass only the filters. station_id and
     * storey are dropped when null, while type and house_id are always sent.
     */
    @GET("transport/orderList")
    fun getTMPackageList(
        @Query("type") type: Int,
        @Query("station_id") stationId: String?,
        @Query("house_id") houseId: String,
        @Query("storey") storey: String?,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderPackageEntity>>>

    /**
     * Paging-only history list. The items share OrderCompleteEntity with the delivery, station and
     * tally variants.
     */
    @GET("transport/completeOrder")
    fun getTMCompleteOrder(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderCompleteEntity>>>

    /**
     * Parameterless counter. Its OrderNumEntity is shared by the delivery, station, tally and
     * order counters.
     */
    @GET("transport/orderNum")
    fun getTMOrderNum(): Observable<HttpResult<OrderNumEntity>>

    /**
     * The result is Any?, so only the HttpResult status tells the caller whether sorting
     * succeeded.
     */
    @FormUrlEncoded
    @POST("transport/sorting")
    fun sortTMOrder(@Field("order_id") orderId: String): Observable<HttpResult<Any?>>

    /**
     * Sends all ids as one form field, order_str. The caller must build that single string itself.
     */
    @FormUrlEncoded
    @POST("transport/transportAll")
    fun transportAll(@Field("order_str") orderIds: String): Observable<HttpResult<Any?>>

    /**
     * Acts on one order id sent as order_id.
     */
    @FormUrlEncoded
    @POST("transport/transport")
    fun transportOrder(@Field("order_id") orderId: String): Observable<HttpResult<Any?>>

    /**
     * The parameter is named orderId but is sent as "order_list_id", so the value passed must be
     * the one the server expects under that key.
     */
    @FormUrlEncoded
    @POST("transport/deleteOrder")
    fun deleteTMOrder(@Field("order_list_id") orderId: String): Observable<HttpResult<Any?>>

    /**-----------------------------------------------------------------------------------------------------
     * 口令链接相关
     * -----------------------------------------------------------------------------------------------------*/
    @GET("ticket/wphCommandUrl")
    fun getWphCommandUrl(@Query("goods_id") goodsId: String?): Observable<HttpResult<List<Any>>>

    /**
     * Shares its three parameters with the JD and PDD variants. The result is List<Any>, so
     * callers must cast each element themselves.
     */
    @GET("ticket/tbCommandUrl")
    fun getTbCommandUrl(
        @Query("goods_id") goodsId: String?,
        @Query("kind") kind: Int,
        @Query("customize_category_goods_id") customizeCategoryGoodsId: String?
    ): Observable<HttpResult<List<Any>>>

    /**
     * Same parameters and untyped list result as getTbCommandUrl, on the JD path.
     */
    @GET("ticket/jdCommandUrl")
    fun getJdCommandUrl(
        @Query("goods_id") goodsId: String?,
        @Query("kind") kind: Int,
        @Query("customize_category_goods_id") customizeCategoryGoodsId: String?
    ): Observable<HttpResult<List<Any>>>

    /**
     * Unlike the other command-URL calls, this takes a required supplier_code and no kind or
     * customize id.
     */
    @GET("ticket/snCommandUrl")
    fun getSnCommandUrl(
        @Query("goods_id") goodsId: String?,
        @Query("supplier_code") supplierCode: String
    ): Observable<HttpResult<List<Any>>>

    /**
     * PDD version of the goods_id, kind and customize_category_goods_id triple. Null ids are
     * dropped.
     */
    @GET("ticket/pddCommandUrl")
    fun getPddCommandUrl(
        @Query("goods_id") goodsId: String?,
        @Query("kind") kind: Int,
        @Query("customize_category_goods_id") customizeCategoryGoodsId: String?
    ): Observable<HttpResult<List<Any>>>

    /**-----------------------------------------------------------------------------------------------------
     * 代拿相关
     * -----------------------------------------------------------------------------------------------------*/
    @GET("delivery/orderInfo")
    fun getDMOrderInfo(@Query("type") type: Int): Observable<HttpResult<List<DMOrderListEntity>>>

    /**
     * Delivery counterpart of getTMPackageList without station_id. page defaults to 1 and limit to
     * 10. The trailing comma after limit is legal Kotlin.
     */
    @GET("delivery/orderList")
    fun getDMPackageList(
        @Query("type") type: Int,
        @Query("house_id") houseId: String,
        @Query("storey") storey: String?,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 10,
    ): Observable<HttpResult<MultiPageEntity<OrderPackageEntity>>>

    /**
     * Paging-only list of completed delivery orders.
     */
    @GET("delivery/completeOrder")
    fun getDMCompleteOrder(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderCompleteEntity>>>

    /**
     * Parameterless counter returning OrderNumEntity.
     */
    @GET("delivery/orderNum")
    fun getDMOrderNum(): Observable<HttpResult<OrderNumEntity>>

    /**
     * Single order_id form field. Only the HttpResult status is meaningful in the response.
     */
    @FormUrlEncoded
    @POST("delivery/delivery")
    fun deliveryOrder(@Field("order_id") orderId: String): Observable<HttpResult<Any?>>

    /**
     * Same shape as deliveryOrder on the complete path.
     */
    @FormUrlEncoded
    @POST("delivery/complete")
    fun completeDMOrder(@Field("order_id") orderId: String): Observable<HttpResult<Any?>>

    /**
     * Like deleteTMOrder, the value goes out as "order_list_id".
     */
    @FormUrlEncoded
    @POST("delivery/deleteOrder")
    fun deleteDMOrder(@Field("order_list_id") orderId: String): Observable<HttpResult<Any?>>

    /**-----------------------------------------------------------------------------------------------------
     * 站点相关
     * -----------------------------------------------------------------------------------------------------*/

    @GET("tally/orderNum")
    fun getTAMOrderNum(
        @Query("station_id") stationId: String
    ): Observable<HttpResult<OrderNumEntity?>?>?

    @GET("station/orderInfo")
    fun getCSOrderInfo(
        @Query("type") type: Int,
        @Query("school_id") schoolId: String
    ): Observable<HttpResult<List<CSOrderListEntity>>>

    /**
     * school_id and house_id are both required; storey is dropped when null. page defaults to 1.
     */
    @GET("station/orderList")
    fun getCSPackageList(
        @Query("type") type: Int,
        @Query("school_id") schoolId: String,
        @Query("house_id") houseId: String,
        @Query("storey") storey: String?,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderPackageEntity>>>

    /**
     * school_id is required and precedes the paging arguments.
     */
    @GET("station/completeOrder")
    fun getCSCompleteOrder(
        @Query("school_id") schoolId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderCompleteEntity>>>

    /**
     * schoolId is nullable here, so a null sends the counter request with no school filter. Other
     * station calls require it.
     */
    @GET("station/orderNum")
    fun getCSOrderNum(@Query("school_id") schoolId: String?): Observable<HttpResult<OrderNumEntity>>

    /**
     * Station version of sortTMOrder with the same order_id field.
     */
    @FormUrlEncoded
    @POST("station/sorting")
    fun sortCSOrder(@Field("order_id") orderId: String): Observable<HttpResult<Any?>>

    /**
     * Sends "order_list_id", matching the other delete calls.
     */
    @FormUrlEncoded
    @POST("station/deleteOrder")
    fun deleteCSOrder(@Field("order_list_id") orderId: String): Observable<HttpResult<Any?>>

    /**
     * Returns a single TAMOrderListEntity, where the transport, delivery and station orderInfo
     * calls return lists.
     */
    @GET("tally/orderInfo")
    fun getTAMOrderInfo(
        @Query("type") type: Int,
        @Query("station_id") stationId: String
    ): Observable<HttpResult<TAMOrderListEntity>>

    /**
     * Needs school_id, station_id and house_id together; storey alone may be null. page defaults
     * to 1.
     */
    @GET("tally/orderList")
    fun getTAMPackageList(
        @Query("type") type: Int,
        @Query("school_id") schoolId: String,
        @Query("station_id") stationId: String,
        @Query("house_id") houseId: String,
        @Query("storey") storey: String?,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderPackageEntity>>>

    /**
     * station_id is required on each page request.
     */
    @GET("tally/completeOrder")
    fun getTAMCompleteOrder(
        @Query("station_id") stationId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderCompleteEntity>>>

    /**
     * orderId is nullable, so a null sends the POST without order_id. The return type is nullable
     * at every level, so Kotlin callers need safe calls.
     */
    @FormUrlEncoded
    @POST("tally/sorting")
    fun sortTAMOrder(@Field("order_id") orderId: String?): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("tally/deleteOrder")
    fun deleteTAMOrder(@Field("order_list_id") orderId: String?): Observable<HttpResult<Any?>?>?

    @GET("tally/serviceStationList")
    fun getTallyServiceStations(): Observable<HttpResult<List<StationListEntity>>>

    /**-----------------------------------------------------------------------------------------------------
     * 用户相关
     * -----------------------------------------------------------------------------------------------------*/
    @GET("user/msgList")
    fun getMessageList(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<MessageListEntity>>>

    /**
     * Returns a map from server-chosen string keys to MessageTypeEntity, not a list.
     */
    @GET("user/msgCenter")
    fun getMessageCenter(): Observable<HttpResult<Map<String, MessageTypeEntity>>>

    /**
     * Parameterless profile fetch.
     */
    @GET("user/info")
    fun getUserInfo(): Observable<HttpResult<UserInfoEntity>>

    /**
     * The result is a plain string map whose keys come from the server.
     */
    @GET("user/inviteCode")
    fun getInviteCode(): Observable<HttpResult<Map<String, String>>>

    /**
     * Decodes into TaobaoAuthEntity, the same type getPddAuthStatus uses.
     */
    @GET("user/checkEmpowerStatus")
    fun getTaobaoAuthStatus(): Observable<HttpResult<TaobaoAuthEntity>>

    /**
     * Reuses TaobaoAuthEntity for the PDD status.
     */
    @GET("user/pddEmpowerStatus")
    fun getPddAuthStatus(): Observable<HttpResult<TaobaoAuthEntity>>

    /**
     * The parameter is named id but is sent as the form field "type". A null sends no field.
     */
    @FormUrlEncoded
    @POST("user/readMsg")
    fun markMessageRead(@Field("type") id: Int?): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("user/bindinfo")
    fun bindTaobao(
        @Field("kind") kind: Int?,
        @Field("openid") openid: String?,
        @Field("access_token") accessToken: String?,
        @Field("type") type: Int = 1
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("user/sendCode")
    fun sendCode(@Field("tel") phone: String?): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("user/bindTel")
    fun bindTel(
        @Field("tel") tel: String,
        @Field("code") code: String
    ): Observable<HttpResult<LoginInfoEntity?>?>?

    @FormUrlEncoded
    @POST("user/updInfo")
    fun updateUserInfo(
        @Field("img") img: String,
        @Field("nickname") nickname: String,
        @Field("sex") sex: Int?,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("enrollment_year") enrollmentYear: String,
        @Field("type") type: Int
    ): Observable<HttpResult<Any?>?>?

    /**-----------------------------------------------------------------------------------------------------
     * 其他
     * -----------------------------------------------------------------------------------------------------*/

    @GET("arrange/transportDetailByDate")
    fun getTransportPlans(
        @Query("arrange_date") arrangeDate: String?,
        @Query("type") type: Int
    ): Observable<HttpResult<List<PlansListEntity>>>

    /**
     * Same parameters and result type as getTransportPlans on the delivery path.
     */
    @GET("arrange/deliveryDetailByDate")
    fun getDeliveryPlans(
        @Query("arrange_date") arrangeDate: String?,
        @Query("type") type: Int
    ): Observable<HttpResult<List<PlansListEntity>>>

    /**
     * The parameter named arrangeDate is sent as "arrange_month" and is non-null. type and kind
     * are required too.
     */
    @GET("arrange/showInfoByMonth")
    fun getPlansByMonth(
        @Query("arrange_month") arrangeDate: String,
        @Query("type") type: Int,
        @Query("kind") kind: Int
    ): Observable<HttpResult<List<PlansDateEntity>>>

    /**
     * Tally version of the by-date plan lookup, with the same nullable arrange_date.
     */
    @GET("arrange/tallyDetailByDate")
    fun getTallyPlans(
        @Query("arrange_date") arrangeDate: String?,
        @Query("type") type: Int
    ): Observable<HttpResult<List<PlansListEntity>>>

    /**
     * All three openids are non-null Strings, so each is sent even when empty. type is required.
     */
    @GET("enter/judgeEmpowerStatus")
    fun getWechatAuthStatus(
        @Query("type") type: Int,
        @Query("wx_openid") wxOpenId: String,
        @Query("wb_openid") wbOpenId: String,
        @Query("qq_openid") qqOpenId: String
    ): Observable<HttpResult<WechatAuthEntity>>

    /**
     * A null tel sends the POST with no tel field. This is a different path from user/sendCode.
     */
    @FormUrlEncoded
    @POST("enter/sendcode")
    fun sendLoginCode(@Field("tel") tel: String?): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("enter/login")
    fun login(
        @Field("tel") tel: String,
        @Field("code") code: String,
        @Field("wx_openid") wxOpenId: String,
        @Field("wx_nickname") wxNickname: String,
        @Field("qq_openid") qqOpenId: String,
        @Field("qq_nickname") qqNickname: String,
        @Field("wb_openid") weiboOpenId: String,
        @Field("wb_nickname") weiboNickname: String
    ): Observable<HttpResult<LoginInfoEntity>>

    /**
     * An absolute URL, so Retrofit bypasses the base URL for this call. The response is decoded
     * straight into a string map with no HttpResult wrapper. grantType defaults to
     * "authorization_code", the grant type of the OAuth 2 code exchange. appid and secret travel
     * as query parameters.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    fun getWechatAccessToken(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grantType: String? = "authorization_code"
    ): Observable<Map<String, String>>

    /**
     * Also absolute and unwrapped. It takes an openid and access token of the kind the code
     * exchange above returns, and decodes directly into WechatUserEntity.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    fun getWechatUserInfo(
        @Query("openid") openid: String?,
        @Query("access_token") accessToken: String?
    ): Observable<WechatUserEntity>

    /**
     * Both fields are non-null, so the openid and nickname are always sent.
     */
    @FormUrlEncoded
    @POST("user/wxEmpower")
    fun wxEmpower(
        @Field("wx_openid") openid: String,
        @Field("wx_nickname") nickname: String
    ): Observable<HttpResult<Any?>?>?

    @GET("other/noticeList")
    fun getNoticeList(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<NoticeListEntity>>>

    /**
     * Parameterless, with a return type nullable at every level.
     */
    @GET("market/teachingVideo")
    fun getTeachingVideo(): Observable<HttpResult<TeachingVideoEntity?>?>?

    @FormUrlEncoded
    @POST("other/feedback")
    fun sendFeedback(@Field("content") content: String?): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("capital/flow")
    fun getWalletBillList(
        @Field("type") type: Int,
        @Field("page") page: Int,
        @Field("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<WalletBillEntity>>>

    /**
     * Parameterless wallet summary, nullable at each level.
     */
    @GET("capital/info")
    fun getWalletInfo(): Observable<HttpResult<WalletInfoEntity?>?>?

    @FormUrlEncoded
    @POST("capital/withdraw")
    fun withdraw(@Field("money") money: String?): Observable<HttpResult<Any?>?>?

    @GET("invite/playbill")
    fun getPlaybill(): Observable<HttpResult<TeachingVideoEntity?>?>?

    @GET("Invite/info")
    fun getInviteInfo(): Observable<HttpResult<InviteInfoEntity?>?>?

    @GET("invite/inviteRecord")
    fun getInviteRecord(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<InviteRecordEntity>>>

    /**
     * A null inviteGradeId sends the POST without invite_grade_id.
     */
    @FormUrlEncoded
    @POST("invite/receive")
    fun receiveInvite(@Field("invite_grade_id") inviteGradeId: Int?): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("invite/receiveCard")
    fun receiveInviteCard(@Field("receive_id") couponId: Int?): Observable<HttpResult<Any?>?>?

    @GET("address/showList")
    fun getAddressList(
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<AddressListEntity>>>

    /**
     * Returns one address rather than a page. Its entity is shared with getAddressList.
     */
    @GET("address/defaultAddress")
    fun getDefaultAddress(): Observable<HttpResult<AddressListEntity?>?>?

    @FormUrlEncoded
    @POST("address/addAddress")
    fun addAddress(
        @Field("name") name: String,
        @Field("tel") tel: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("house_id") houseId: String,
        @Field("hostel_id") hostelId: String,
        @Field("is_default") isDefault: Int?
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("address/updAddress")
    fun updateAddress(
        @Field("address_id") addressId: String,
        @Field("name") name: String,
        @Field("tel") tel: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("house_id") houseId: String,
        @Field("hostel_id") hostelId: String,
        @Field("is_default") isDefault: Int?
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("address/delAddress")
    fun deleteAddress(@Field("address_id") addressId: String): Observable<HttpResult<Any?>?>?

    @GET("order/orderInfo")
    fun getOrderInfo(@Query("order_number") orderNumber: String): Observable<HttpResult<OrderInfoEntity?>?>?

    @GET("order/orderDetail")
    fun getOrderDetail(@Query("order_number") orderNumber: String): Observable<HttpResult<OrderDetailEntity?>?>?

    @GET("order/orderNum")
    fun getOrderNum(): Observable<HttpResult<OrderNumEntity>>

    /**
     * type is required on each page request.
     */
    @GET("order/orderList")
    fun getOrderList(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<OrderListEntity>>>

    /**
     * An unpaged list decoded into the same OrderListEntity as the paged getOrderList.
     */
    @GET("order/showSomeOrder")
    fun getSomeOrders(): Observable<HttpResult<List<OrderListEntity>>>

    /**
     * house_id, hostel_id and is_default are dropped when null. The other nine fields are non-null
     * and always sent.
     */
    @FormUrlEncoded
    @POST("order/updOrder")
    fun updateOrder(
        @Field("name") name: String,
        @Field("tel") tel: String,
        @Field("house_id") houseId: String?,
        @Field("hostel_id") hostelId: String?,
        @Field("is_default") isDefault: Int?,
        @Field("station_id") stationId: String,
        @Field("take_code") takeCode: String,
        @Field("take_img") takeImg: String,
        @Field("address_id") addressId: String,
        @Field("order_number") orderNumber: String,
        @Field("dispatch_date") dispatchDate: String,
        @Field("dispatch_time") dispatchTime: String
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("order/createFreeOrder")
    fun createFreeOrder(
        @Field("name") name: String,
        @Field("tel") tel: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("house_id") houseId: String?,
        @Field("hostel_id") hostelId: String?,
        @Field("is_default") isDefault: Int?,
        @Field("station_id") stationId: String?,
        @Field("take_code") takeCode: String?,
        @Field("take_img") takeImg: String?,
        @Field("address_id") addressId: String?,
        @Field("order_id") orderId: String,
        @Field("dispatch_date") dispatchDate: String?,
        @Field("dispatch_time") dispatchTime: String?
    ): Observable<HttpResult<OrderInfoEntity?>?>?

    @FormUrlEncoded
    @POST("order/createChargeOrder")
    fun createChargeOrder(
        @Field("name") name: String,
        @Field("tel") tel: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("house_id") houseId: String,
        @Field("hostel_id") hostelId: String,
        @Field("is_default") isDefault: Int?,
        @Field("station_id") stationId: String,
        @Field("take_code") takeCode: String,
        @Field("take_img") takeImg: String,
        @Field("address_id") addressId: String,
        @Field("card_id") cardId: String,
        @Field("dispatch_date") dispatchDate: String,
        @Field("dispatch_time") dispatchTime: String
    ): Observable<HttpResult<OrderInfoEntity?>?>?

    @FormUrlEncoded
    @POST("order/cancelOrder")
    fun cancelOrder(@Field("order_number") orderNumber: String): Observable<HttpResult<Any?>?>?

    @GET("card/cardList")
    fun getCouponList(
        @Query("type") type: Int,
        @Query("kind") kind: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): Observable<HttpResult<MultiPageEntity<CouponListEntity>>>

    /**
     * Returns a single CouponListEntity rather than a page.
     */
    @GET("card/newCardInfo")
    fun getNewCardInfo(): Observable<HttpResult<CouponListEntity?>?>?

    @GET("card/orderCardInfo")
    fun getOrderCardInfo(): Observable<HttpResult<OrderCardInfoEntity?>?>?

    @FormUrlEncoded
    @POST("card/receive")
    fun receiveCard(@Field("card_id") couponId: String?): Observable<HttpResult<Any?>?>?

    @GET("card/usableCardNum")
    fun getUsableCardNum(@Query("school_id") schoolId: String): Observable<HttpResult<Map<String, String>?>?>?

    @GET("apply/stationInfo")
    fun getStationInfo(): Observable<HttpResult<StationInfoEntity?>?>?

    @FormUrlEncoded
    @POST("apply/applyDelivery")
    fun applyForDelivery(
        @Field("realname") realname: String,
        @Field("sex") sex: Int?,
        @Field("idcard") idcard: String,
        @Field("phone") phone: String,
        @Field("alipay") alipay: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("house_id") houseId: String,
        @Field("front_idcard") frontIdCard: String,
        @Field("back_idcard") backIdCard: String
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("apply/applyTransport")
    fun applyForTransport(
        @Field("realname") realname: String,
        @Field("idcard") idcard: String,
        @Field("phone") phone: String,
        @Field("alipay") alipay: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String,
        @Field("front_idcard") frontIdCard: String,
        @Field("back_idcard") backIdCard: String
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("apply/applyStation")
    fun applyForStation(
        @Field("realname") realname: String,
        @Field("idcard") idcard: String,
        @Field("phone") phone: String,
        @Field("alipay") alipay: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("area_detail") areaDetail: String,
        @Field("station_name") stationName: String,
        @Field("school_str") schoolStr: String,
        @Field("front_idcard") frontIdCard: String,
        @Field("back_idcard") backIdCard: String,
        @Field("business_license") businessLicense: String
    ): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("apply/stationApplyAgain")
    fun reapplyStation(@Field("school_str") schools: String): Observable<HttpResult<Any?>?>?

    @FormUrlEncoded
    @POST("apply/applyTally")
    fun applyForTally(
        @Field("realname") realname: String,
        @Field("idcard") idcard: String,
        @Field("phone") phone: String,
        @Field("alipay") alipay: String,
        @Field("area") area: String,
        @Field("area_code") areaCode: String,
        @Field("school_id") schoolId: String?,
        @Field("front_idcard") frontIdCard: String,
        @Field("back_idcard") backIdCard: String
    ): Observable<HttpResult<Any?>?>?

    @GET("other/showSchoolByArea")
    fun getSchoolsByArea(@Query("area_code") areaCode: String?): Observable<HttpResult<List<SchoolListEntity>>>

    /**
     * One of three location lookups that each take the id of the level above: area code for
     * schools, school id for houses, house id for hostels. A null id is dropped.
     */
    @GET("other/showHouseBySchool")
    fun getBuildingsBySchool(@Query("school_id") schoolId: String?): Observable<HttpResult<List<BuildingListEntity>>>

    /**
     * A null houseId sends no house_id parameter.
     */
    @GET("other/showHostelByHouse")
    fun getRoomsByHouse(@Query("house_id") houseId: String?): Observable<HttpResult<List<RoomListEntity>>>

    /**
     * schoolId is non-null here, unlike getBuildingsBySchool.
     */
    @GET("other/showStationBySchool")
    fun getStationsBySchool(@Query("school_id") schoolId: String): Observable<HttpResult<List<StationListEntity>>>

    /**
     * The argument named houseId is sent as "school_id".
     */
    @GET("other/takeInfo")
    fun getTakeInfo(@Query("school_id") houseId: String): Observable<HttpResult<OrderTakeInfoEntity?>?>?

    @GET("other/timeLists")
    fun getTimeLists(@Query("school_id") schoolId: String): Observable<HttpResult<List<OrderDateListEntity>>>

    /**
     * type picks the agreement entry. The result reuses TeachingVideoEntity.
     */
    @GET("other/treatyUrl")
    fun getTreatyUrl(@Query("type") type: Int): Observable<HttpResult<TeachingVideoEntity>>

    /**
     * Returns a plain string map with no parameters.
     */
    @GET("other/notice")
    fun getNotice(): Observable<HttpResult<Map<String, String>>>

    /**
     * Parameterless, unpaged school list decoded into the same SchoolListEntity as
     * getSchoolsByArea.
     */
    @GET("station/serviceSchoolList")
    fun getServiceSchools(): Observable<HttpResult<List<SchoolListEntity>>>

    @Multipart
    @POST("other/uploadImg")
    fun uploadImage(@Part images: List<MultipartBody.Part?>): Observable<HttpResult<UploadPhotoEntity>>

    /**
     * Both fields are required. The result is a map whose values may be null, so callers must
     * check each entry before use.
     */
    @FormUrlEncoded
    @POST("pay/pay")
    fun payOrder(
        @Field("order_number") orderNumber: String,
        @Field("pay_type") payType: Int
    ): Observable<HttpResult<Map<String, String?>?>?>?
}
