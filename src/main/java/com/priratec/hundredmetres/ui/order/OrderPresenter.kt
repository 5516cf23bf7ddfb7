/*
 * Loads, caches and publishes order data for several courier roles, and runs order actions and
 * payments. Each method builds a request through ApiClient.service, applies
 * SchedulerTransformers.ioSchedulers(), and writes the result into an ObservableValue holder that
 * views reach through the get...Data() methods. Errors mostly go to the inherited stringValue, and
 * action payloads go to the inherited objectValue. Several list loads go through ResultCache under
 * a key that looks like a request, so a cached copy can appear while the holder is still empty.
 * Package loaders and the take, sort and deliver actions edit rows already held in the CS, TM, DM
 * and TAM holders, so the matching list must be loaded first.
 */
package com.priratec.hundredmetres.ui.order

import android.content.Context
import android.text.format.Formatter

import com.google.gson.reflect.TypeToken
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.priratec.hundredmetres.AlipayHelper
import com.priratec.hundredmetres.WxPayManager
import com.priratec.hundredmetres.readAssetText
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.model.AddressListEntity
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.CSOrderListEntity
import com.priratec.hundredmetres.model.DMOrderListEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderCompleteEntity
import com.priratec.hundredmetres.model.OrderDateListEntity
import com.priratec.hundredmetres.model.OrderDetailEntity
import com.priratec.hundredmetres.model.OrderInfoEntity
import com.priratec.hundredmetres.model.OrderListEntity
import com.priratec.hundredmetres.model.OrderNumEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.model.OrderPayEntity
import com.priratec.hundredmetres.model.OrderTakeInfoEntity
import com.priratec.hundredmetres.model.ProvinceCityEntity
import com.priratec.hundredmetres.model.RoomListEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.StationListEntity
import com.priratec.hundredmetres.model.TAMOrderListEntity
import com.priratec.hundredmetres.model.TMOrderListEntity
import com.priratec.hundredmetres.model.UploadPhotoEntity
import com.priratec.hundredmetres.model.WXPayEntity

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban

/**
 * Takes context, addDisposable, stringValue and objectValue from BasePresenter. Each public load
 * or action method starts one request and reports only through holders, never through a return
 * value.
 */
class OrderPresenter(context: Context) : BasePresenter(context) {
    /**
     * Every holder starts null and is created by its getter on first use, so the getters never
     * return null despite their nullable type. Code in this class always reaches holders through
     * those getters, never through these fields directly.
     */
    private var orderListData: ObservableValue<MultiPageEntity<OrderListEntity>>? = null
    private var orderNumData: ObservableValue<OrderNumEntity>? = null
    private var orderTakeInfoData: ObservableValue<OrderTakeInfoEntity>? = null
    private var objectData: ObservableValue<Any>? = null
    private var schoolListData: ObservableValue<List<SchoolListEntity>>? = null
    private var buildingListData: ObservableValue<List<BuildingListEntity>>? = null
    private var roomListData: ObservableValue<List<RoomListEntity>>? = null
    private var stationListData: ObservableValue<List<StationListEntity>>? = null
    private var photoUrlData: ObservableValue<String>? = null
    private var couponCountData: ObservableValue<String>? = null
    private var orderInfoData: ObservableValue<OrderInfoEntity>? = null
    private var orderPayData: ObservableValue<OrderPayEntity>? = null
    private var payResultData: ObservableValue<String>? = null
    private var orderDateListData: ObservableValue<List<OrderDateListEntity>>? = null
    private var orderDetailData: ObservableValue<OrderDetailEntity>? = null
    private var submitResultData: ObservableValue<Any>? = null
    private var csOrderListData: ObservableValue<List<CSOrderListEntity>>? = null
    private var orderPackageListData: ObservableValue<List<OrderPackageEntity>>? = null
    private var tmOrderListData: ObservableValue<List<TMOrderListEntity>>? = null
    private var dmOrderListData: ObservableValue<List<DMOrderListEntity>>? = null
    private var orderCompleteData: ObservableValue<MultiPageEntity<OrderCompleteEntity>>? = null
    private var addressListData: ObservableValue<AddressListEntity>? = null
    private var tamOrderListData: ObservableValue<List<TAMOrderListEntity>>? = null
    private var tamOrderData: ObservableValue<TAMOrderListEntity>? = null
    /**
     * Written by cancelOrder's doOnNext with the server's result message, then read back in its
     * onSuccess to show a toast. Only the last written message is kept.
     */
    private var pendingOrderNo: String? = null

    /**
     * Loads one page of orders for orderType. The key embeds both arguments: for example,
     * orderType 2 and page 3 give getOrderList?orderType=2&pageNO=3, so every type and page has
     * its own cache entry.
     */
    fun loadOrders(orderType: Int, pageNo: Int) {
        val cacheKey = "getOrderList?orderType=$orderType&pageNO=$pageNo"
        val cacheType: Type = OrderListMultiPageType().type
        val remote = ApiClient.service?.getOrderList(orderType, pageNo)

        // loadCache is true only while the holder has no value. cacheResult is set only for
        // page 1, and later pages are passed without it.
        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getOrderListData()?.value == null,
            cacheResult = pageNo == 1,
            listener = getOrderListData()
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<OrderListEntity>>() {
                // A null page goes to onEmpty and leaves the holder as it was. A non-null page
                // replaces the holder's value and is not merged with earlier pages.
                override fun onSuccess(data: MultiPageEntity<OrderListEntity>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderListData()?.value = data
                    }
                }

                // Failures are reported on the shared stringValue, so the list holder keeps
                // whatever it last held.
                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Loads the TM order list for one orderType, cached per orderType. No cacheResult is passed,
     * so ResultCache's default decides whether a fresh result is written back.
     */
    fun loadTMOrders(orderType: Int) {
        val cacheKey = "getTMOrderList?orderType=$orderType"
        val cacheType: Type = TmOrderListType().type
        val remote = ApiClient.service?.getTMOrderInfo(orderType)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getTMOrderListData()?.value == null,
            listener = getTMOrderListData()
        )
            .map { result ->
                SetTmOrderBuildingType<Any, Any>(orderType).setTmOrderType(result)
                // SetTmOrderBuildingType is run only for its effect on result, and then the same
                // object is passed on. Every emission of the ResultCache observable is therefore
                // stamped with orderType before the holder receives it.
                result
            }
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<TMOrderListEntity>>() {
                // A null list is published as it is, unlike loadOrders, which sends null to
                // onEmpty.
                override fun onSuccess(data: List<TMOrderListEntity>?) {
                    getTMOrderListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * schoolId is required: a null throws at the !! when the remote is built, before anything is
     * subscribed.
     */
    fun loadCSOrderList(orderType: Int, schoolId: String?) {
        val cacheKey = "getCSOrderList?orderType=$orderType&schoolId=$schoolId"
        val cacheType: Type = CsOrderListType().type
        val remote = ApiClient.service?.getCSOrderInfo(orderType, schoolId!!)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getCSOrderListData()?.value == null,
            listener = getCSOrderListData()
        )
            .map { result ->
                SetCsOrderType<Any, Any>(orderType).setCsOrderType(result)
                // Follows the same stamping pattern as loadTMOrders, with SetCsOrderType, so rows
                // reach csOrderListData already marked with orderType.
                result
            }
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<CSOrderListEntity>>() {
                override fun onSuccess(data: List<CSOrderListEntity>?) {
                    getCSOrderListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Fetches the packages of one house and storey and attaches them to the matching row of the DM
     * list already held. It then publishes the same response's list to orderPackageListData. If
     * the response has no data or list, if the DM list is null or empty, or if no row matches, the
     * held rows are left untouched but the observer still runs. houseId is required.
     */
    fun loadDMPackages(orderType: Int, houseId: String?, storey: String?) {
        val api = ApiClient.service
        api?.getDMPackageList(orderType, houseId!!, storey)
            ?.doOnNext { result ->
                val list = result.data?.list ?: return@doOnNext
                val orderList = getDMOrderListData()?.value
                if (orderList != null && orderList.isNotEmpty()) {
                    // The `list is ArrayList` test sits inside the predicate, so a response list
                    // of another type matches no row, the lambda returns early, and the cast below
                    // is never reached.
                    val entity = orderList.firstOrNull {
                        it.house_id == houseId && it.storey == storey && list is ArrayList
                    } ?: return@doOnNext
                    // Stamps each package before it is attached, giving every package role_type 3
                    // and the owning row's type as its order_type.
                    for (item in list) {
                        item.role_type = 3
                        item.order_type = entity.type
                    }
                    // The row is edited in place and expanded. No new value is assigned to the DM
                    // holder itself, so any refresh of rows that depend on this change is left to
                    // the view.
                    entity.arr = list as ArrayList<OrderPackageEntity>
                    entity.expand = true
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<MultiPageEntity<OrderPackageEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderPackageEntity>?) {
                    getOrderPackageListData()?.value = data?.list
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Does a two-level lookup in the held CS list: the row is chosen by houseId alone, then the
     * building inside that row by storey. schoolId and houseId are required, and a null throws at
     * the !!.
     */
    fun loadCSPackageList(orderType: Int, schoolId: String?, houseId: String?, storey: String?) {
        val api = ApiClient.service
        api?.getCSPackageList(orderType, schoolId!!, houseId!!, storey)
            ?.doOnNext { result ->
                val list = result.data?.list ?: return@doOnNext
                val orderList = getCSOrderListData()?.value
                if (orderList != null && orderList.isNotEmpty()) {
                    // Only the first row whose house_id equals houseId is considered, even if
                    // several rows share it.
                    val entity = orderList.firstOrNull { it.house_id == houseId } ?: return@doOnNext
                    val buildings = entity.arr
                    if (buildings != null && buildings.isNotEmpty()) {
                        val building = buildings.firstOrNull {
                            it.storey == storey && list is ArrayList
                        } ?: return@doOnNext
                        for (item in list) {
                            // role_type comes from the matched building and order_type from the
                            // row, so packages under different buildings of one row can carry
                            // different role types.
                            item.role_type = building.type
                            item.order_type = entity.type
                        }
                        building.arr = list as ArrayList<OrderPackageEntity>
                        building.expand = true
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<MultiPageEntity<OrderPackageEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderPackageEntity>?) {
                    getOrderPackageListData()?.value = data?.list
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Looks in the single TAM entity held by tamOrderData, which loadStationOrderCounts fills, and
     * picks the building whose package_id equals packageId. stationId, houseId and storey are
     * required; roomId may be null.
     */
    fun loadTAMPackages(orderType: Int, stationId: String?, houseId: String?, storey: String?,
                           roomId: String?, packageId: String?) {
        val api = ApiClient.service
        api?.getTAMPackageList(orderType, stationId!!, houseId!!, storey!!, roomId)
            ?.doOnNext { result ->
                val list = result.data?.list ?: return@doOnNext
                val buildings = getTAMOrderData()?.value?.arr
                if (buildings != null && buildings.isNotEmpty()) {
                    // Packages are attached without any role_type or order_type stamping. When
                    // tamOrderData holds no buildings, nothing is expanded and only the package
                    // list is published.
                    val building = buildings.firstOrNull { it.package_id == packageId } ?: return@doOnNext
                    building.expand = true
                    building.arr = list as ArrayList<OrderPackageEntity>
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<MultiPageEntity<OrderPackageEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderPackageEntity>?) {
                    getOrderPackageListData()?.value = data?.list
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Wraps the WeChat SDK payment in an Observable so that its outcome flows through the same
     * ResultObserver as network calls. When WeChat is not installed, it emits an HttpResult with
     * code -1 and a fixed message instead of starting a payment.
     */
    fun payWithWeChat(payEntity: WXPayEntity?, orderNo: String?) {
        Observable.create<HttpResult<Any>> { emitter ->
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
            api.registerApp("YOUR_WX_APP_ID")
            // In this branch no PayReq is built and WxPayManager is never touched.
            if (!api.isWXAppInstalled) {
                emitter.onNext(HttpResult("\u5fae\u4fe1\u672a\u5b89\u88c5", -1, null))
            } else {
                val req = PayReq()
                // The WxPayManager singleton is configured with the entity, a fresh PayReq and
                // this api before startPay runs. The emitter reaches startPay wrapped in
                // PayResultEmitter.
                WxPayManager.getInstance()?.init(payEntity, req, api)
                WxPayManager.getInstance()?.startPay(PayResultEmitter(emitter))
            }
        }
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<Any>() {
                // On success it publishes the caller's orderNo rather than the payload, so
                // payResultData tells observers which order was paid. startPayment publishes the
                // same way.
                override fun onSuccess(data: Any?) {
                    getPayResultData()?.value = orderNo
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Compresses file with Luban and builds a multipart form with a type field and an image part.
     * The parts are flatMapped through UploadPhotosFunction, and the resulting url is published to
     * photoUrlData.
     */
    fun uploadPhoto(file: File, type: String) {
        Observable.create<List<MultipartBody.Part>> {
            // Compress the picture before sending it
            val image = Luban.with(context).load(file).get()[0]
            LogUtil.i("\u4e0a\u4f20\u6587\u4ef6\u5927\u5c0f: " + Formatter.formatFileSize(context, image.length()))
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
            // The file part uses the multipart/form-data media type, and its filename is the
            // compressed file's own name, not the name of the original file.
            val body = RequestBody.create(MediaType.parse("multipart/form-data"), image)
            builder.addFormDataPart("image", image.name, body)
            it.onNext(builder.build().parts())
        }
            .flatMap(UploadPhotosFunction)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<UploadPhotoEntity>() {
                override fun onSuccess(data: UploadPhotoEntity?) {
                    // A null result or a missing url is published as an empty string, so
                    // photoUrlData never receives null from a success.
                    getPhotoUrlData()?.value = data?.url ?: ""
                }

                override fun onError(msg: String?) {
                    // When the error carries no message, a fixed message is published instead.
                    stringValue.value = msg ?: "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
                }
            })
    }

    /**
     * Sends the required orderNo to transportAll and publishes the response data, null included,
     * into submitResultData rather than objectValue.
     */
    fun submitOrderRequest(orderNo: String?) {
        val api = ApiClient.service
        addDisposable(api?.transportAll(orderNo!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    getSubmitResultData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * orderNo is required. Each response is mapped through BuildOrderPayResult, built from payType
     * and orderNo, before the observer sees it, and a null mapped result goes to onEmpty.
     */
    fun loadOrderPay(orderNo: String?, payType: Int) {
        val api = ApiClient.service
        api?.payOrder(orderNo!!, payType)
            ?.map(BuildOrderPayResult<Any?, HttpResult<OrderPayEntity>>(payType, orderNo))
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderPayEntity>() {
                override fun onSuccess(data: OrderPayEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderPayData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Sorts one package on the server. On success it removes item from the CS row matched by
     * houseId and from that row's building matched by item.storey, and lowers the row's num.
     * item.id is required.
     */
    fun csHandlePackage(houseId: String?, item: OrderPackageEntity) {
        val api = ApiClient.service
        addDisposable(api?.sortCSOrder(item.id!!)
            ?.doOnNext { result ->
                if (result.isSuccess) {
                    val orderList = getCSOrderListData()?.value
                    if (orderList != null && orderList.isNotEmpty()) {
                        val entity = orderList.firstOrNull { it.house_id == houseId }
                        if (entity != null) {
                            val buildings = entity.arr
                            if (buildings != null && buildings.isNotEmpty()) {
                                val building = buildings.firstOrNull { it.storey == item.storey }
                                    ?: return@doOnNext
                                // remove depends on OrderPackageEntity equality. num is lowered by
                                // one once a building matches, whatever remove returned or even
                                // when building.arr is null.
                                building.arr?.remove(item)
                                entity.num = entity.num - 1
                            }
                        }
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    // Most action methods publish their payload to this same objectValue, so the
                    // holder alone does not tell which action finished.
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Starts Alipay through AlipayHelper, turning a null payInfo into an empty string. Results
     * arrive through the callback rather than an Observable, so nothing is added to the
     * disposables.
     */
    fun startPayment(payInfo: String?, orderNo: String?) {
        AlipayHelper(context, payInfo ?: "").pay(object : AlipayHelper.PayResultCallback {
            override fun onSuccess() {
                getPayResultData()?.value = orderNo
            }

            // The code argument is ignored, and a fixed message is published.
            override fun onError(code: Int) {
                stringValue.value = "\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
            }

            // A pending result publishes nothing. Only success, error and cancel update a holder.
            override fun onPending() {
            }

            override fun onCancel() {
                stringValue.value = "\u652f\u4ed8\u53d6\u6d88"
            }
        })
    }

    /**
     * TM rows are matched by stationId, then the building by both houseId and item.storey. On
     * success the item is removed from that building and the row's num drops by one.
     */
    fun tmTakePackage(stationId: String?, houseId: String?, item: OrderPackageEntity) {
        val api = ApiClient.service
        addDisposable(api?.sortTMOrder(item.id!!)
            ?.doOnNext { result ->
                if (result.isSuccess) {
                    val orderList = getTMOrderListData()?.value
                    if (orderList != null && orderList.isNotEmpty()) {
                        val entity = orderList.firstOrNull { it.station_id == stationId }
                        if (entity != null) {
                            val buildings = entity.arr
                            if (buildings != null && buildings.isNotEmpty()) {
                                val building = buildings.firstOrNull {
                                    it.house_id == houseId && it.storey == item.storey
                                } ?: return@doOnNext
                                building.arr?.remove(item)
                                entity.num = entity.num - 1
                            }
                        }
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Creates a charged order. area, areaCode, schoolId, houseId, hostelId and stationId are all
     * required and throw at the !! when null. Unlike createOrderInfo, a null response is published
     * as it is rather than sent to onEmpty.
     */
    fun createOrderWithCoupon(name: String, tel: String, area: String?, areaCode: String?, schoolId: String?,
                        houseId: String?, hostelId: String?, isDefault: Int?, stationId: String?, takeCode: String,
                        takeImg: String, addressId: String, couponId: String, dispatchDate: String, dispatchTime: String) {
        val api = ApiClient.service
        addDisposable(api?.createChargeOrder(name, tel, area!!, areaCode!!, schoolId!!, houseId!!, hostelId!!, isDefault,
            stationId!!, takeCode, takeImg, addressId, couponId, dispatchDate, dispatchTime)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderInfoEntity>() {
                override fun onSuccess(data: OrderInfoEntity?) {
                    getOrderInfoData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Creates an order through createFreeOrder. Only area, areaCode, schoolId and orderId are
     * required; houseId, hostelId, stationId and the remaining fields are passed through even when
     * null.
     */
    fun createOrderInfo(name: String, tel: String, area: String?, areaCode: String?, schoolId: String?,
                    houseId: String?, hostelId: String?, isDefault: Int?, stationId: String?, takeCode: String?,
                    takeImg: String?, addressId: String?, orderId: String?, dispatchDate: String?,
                    dispatchTime: String?) {
        val api = ApiClient.service
        addDisposable(api?.createFreeOrder(name, tel, area!!, areaCode!!, schoolId!!, houseId, hostelId, isDefault, stationId,
            takeCode, takeImg, addressId, orderId!!, dispatchDate, dispatchTime)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderInfoEntity>() {
                override fun onSuccess(data: OrderInfoEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderInfoData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * doOnNext comes after compose, so RemoveCompleteOrderOnSuccess, built with the caller's list
     * and item, sees each response on the same thread that then calls onSuccess. item.id is
     * required.
     */
    fun deleteTMCompleteOrder(list: ArrayList<OrderCompleteEntity>, item: OrderCompleteEntity) {
        val api = ApiClient.service
        addDisposable(api?.deleteTMOrder(item.id!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(RemoveCompleteOrderOnSuccess<Any>(list, item))
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Cancels by the required item.order_number, and RemoveListOrderOnSuccess edits the caller's
     * list after compose. cancelOrder uses the same endpoint but shows the server message instead.
     */
    fun cancelListOrder(list: ArrayList<OrderListEntity>, item: OrderListEntity) {
        val api = ApiClient.service
        addDisposable(api?.cancelOrder(item.order_number!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(RemoveListOrderOnSuccess<Any>(list, item))
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Parses provincecode.json from assets into four caller-owned lists that stay aligned by
     * index. provinceList[i] is a province name, cityList[i][j] is the name of city j, and
     * districtList[i][j][k] and adCodeList[i][j][k] are that city's areas and codes. The lists are
     * appended to and never cleared, so a second call duplicates every entry.
     */
    fun loadProvinceCityData(provinceList: ArrayList<String>, cityList: ArrayList<List<String>>,
                             districtList: ArrayList<List<List<String>>>,
                             adCodeList: ArrayList<List<List<String>>>) {
        // Fills the picker lists from the bundled province/city JSON
        Observable.create<Any> { emitter ->
            val json = readAssetText(context, "provincecode.json")
            val type: Type = ProvinceCityListType().type
            val provinces: List<ProvinceCityEntity>? = GsonUtil.getGson().fromJson(json, type)
            if (provinces != null) {
                for (province in provinces) {
                    provinceList.add(province.name ?: "")
                    val cities = ArrayList<String>()
                    val districts = ArrayList<List<String>>()
                    val adCodes = ArrayList<List<String>>()
                    val cityEntities = province.city
                    if (cityEntities != null) {
                        for (city in cityEntities) {
                            cities.add(city.name ?: "")
                            val areaNames = ArrayList<String>()
                            val areaCodes = ArrayList<String>()
                            val area = city.area
                            val code = city.code
                            // Areas and codes are copied only when both are present, each by its
                            // own loop. Their lengths follow the JSON and are not checked against
                            // each other.
                            if (area != null && code != null) {
                                for (areaName in area) {
                                    areaNames.add(areaName)
                                }
                                for (areaCode in code) {
                                    areaCodes.add(areaCode)
                                }
                            } else {
                                // A city with no area or code list gets one district, its own
                                // name, and one empty code. For example, a province whose cities
                                // are A, with 3 areas and 3 codes, and B, with neither, yields
                                // cityList[i] = [A, B] and districtList[i] sizes of 3 and 1.
                                areaNames.add(city.name ?: "")
                                areaCodes.add("")
                            }
                            districts.add(areaNames)
                            adCodes.add(areaCodes)
                        }
                    }
                    cityList.add(cities)
                    districtList.add(districts)
                    adCodeList.add(adCodes)
                }
            }
            // The emitted 1 only signals that filling is done. It is emitted even when the JSON
            // parsed to null and nothing was added.
            emitter.onNext(1)
            emitter.onComplete()
        }
            .compose(SchedulerTransformers.ioSchedulers())
            .safeSubscribe(object : Observer<Any> {
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    stringValue.value = e.message
                }

                override fun onNext(t: Any) {
                    // Completion is published to this class's objectData holder, not to the
                    // inherited objectValue that the action methods use.
                    getObjectData()?.value = t
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Publishes status counts into orderNumData, which loadCSOrderNum, loadTAMOrderNum,
     * loadTMOrderNum and loadOrderCounts also write, so the last response to arrive is what
     * observers see. Errors are only logged, and no stringValue message is published.
     */
    fun loadDMOrderNum() {
        val api = ApiClient.service
        addDisposable(api?.getDMOrderNum()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderNumEntity>() {
                override fun onSuccess(data: OrderNumEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderNumData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u914d\u9001\u5458\u8ba2\u5355\u5404\u72b6\u6001\u6570\u91cf\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Loads completed orders page by page, with one cache key per page, and only page 1 is written
     * back to the cache. orderCompleteData is shared with the CS, TAM and DM completed lists, so
     * loadCache is false once any of them has filled the holder.
     */
    fun loadTMCompleteOrders(pageNo: Int) {
        val cacheKey = "getTMCompleteOrder?pageNO=$pageNo"
        val cacheType: Type = OrderCompleteMultiPageType().type
        val remote = ApiClient.service?.getTMCompleteOrder(pageNo)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getOrderCompleteData()?.value == null,
            cacheResult = pageNo == 1,
            listener = getOrderCompleteData()
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<OrderCompleteEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderCompleteEntity>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderCompleteData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Fetches getTAMOrderInfo for one required stationId and stores the single entity in
     * tamOrderData, which loadTAMPackages later searches by package_id. Errors are only logged.
     */
    fun loadStationOrderCounts(orderType: Int, stationId: String?) {
        val api = ApiClient.service
        addDisposable(api?.getTAMOrderInfo(orderType, stationId!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TAMOrderListEntity>() {
                override fun onSuccess(data: TAMOrderListEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getTAMOrderData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u9a7f\u7ad9\u8ba2\u5355\u5404\u72b6\u6001\u6570\u91cf\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Works like loadCSPackageList but through TM rows: the row is found by stationId, then the
     * building by houseId plus storey. stationId may be null here, while houseId is required.
     */
    fun loadTMPackages(orderType: Int, stationId: String?, houseId: String?, storey: String?) {
        val api = ApiClient.service
        api?.getTMPackageList(orderType, stationId, houseId!!, storey)
            ?.doOnNext { result ->
                val list = result.data?.list ?: return@doOnNext
                val orderList = getTMOrderListData()?.value
                if (orderList != null && orderList.isNotEmpty()) {
                    val entity = orderList.firstOrNull { it.station_id == stationId } ?: return@doOnNext
                    val buildings = entity.arr
                    if (buildings != null && buildings.isNotEmpty()) {
                        val building = buildings.firstOrNull {
                            it.house_id == houseId && it.storey == storey && list is ArrayList
                        } ?: return@doOnNext
                        for (item in list) {
                            item.role_type = building.type
                            item.order_type = entity.type
                        }
                        building.arr = list as ArrayList<OrderPackageEntity>
                        building.expand = true
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<MultiPageEntity<OrderPackageEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderPackageEntity>?) {
                    getOrderPackageListData()?.value = data?.list
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Loads an uncached school list by cityId. It shares schoolListData with loadCSSchoolList, so
     * whichever response arrives later replaces the other.
     */
    fun loadSchoolList(cityId: String?) {
        val api = ApiClient.service
        api?.getSchoolsByArea(cityId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<SchoolListEntity>>() {
                override fun onSuccess(data: List<SchoolListEntity>?) {
                    getSchoolListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Uses the same paging and cache rules as loadTMCompleteOrders, with schoolId required and
     * part of the key. For example, school S on page 2 gives
     * getCSCompleteOrder?schoolId=S&pageNO=2.
     */
    fun loadCSCompleteOrders(schoolId: String?, pageNo: Int) {
        val cacheKey = "getCSCompleteOrder?schoolId=$schoolId&pageNO=$pageNo"
        val cacheType: Type = OrderCompleteMultiPageType().type
        val remote = ApiClient.service?.getCSCompleteOrder(schoolId!!, pageNo)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getOrderCompleteData()?.value == null,
            cacheResult = pageNo == 1,
            listener = getOrderCompleteData()
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<OrderCompleteEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderCompleteEntity>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderCompleteData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Marks a DM package as taken through deliveryOrder. DM rows hold packages directly, so there
     * is no building level, and the item is removed from the row itself.
     */
    fun dmTakePackage(houseId: String?, item: OrderPackageEntity) {
        val api = ApiClient.service
        addDisposable(api?.deliveryOrder(item.id!!)
            ?.doOnNext { result ->
                if (result.isSuccess) {
                    val orderList = getDMOrderListData()?.value
                    if (orderList != null && orderList.isNotEmpty()) {
                        // DM rows are matched across the whole list by house and by the package's
                        // own storey.
                        val entity = orderList.firstOrNull {
                            it.house_id == houseId && it.storey == item.storey
                        } ?: return@doOnNext
                        entity.arr?.remove(item)
                        entity.num = entity.num - 1
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Applies the same local update as tmTakePackage, but the server call is transportOrder. Both
     * lower the TM row's num by one for each success whose building matches.
     */
    fun tmDeliverPackage(stationId: String?, houseId: String?, item: OrderPackageEntity) {
        val api = ApiClient.service
        addDisposable(api?.transportOrder(item.id!!)
            ?.doOnNext { result ->
                if (result.isSuccess) {
                    val orderList = getTMOrderListData()?.value
                    if (orderList != null && orderList.isNotEmpty()) {
                        val entity = orderList.firstOrNull { it.station_id == stationId }
                        if (entity != null) {
                            val buildings = entity.arr
                            if (buildings != null && buildings.isNotEmpty()) {
                                val building = buildings.firstOrNull {
                                    it.house_id == houseId && it.storey == item.storey
                                } ?: return@doOnNext
                                building.arr?.remove(item)
                                entity.num = entity.num - 1
                            }
                        }
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Updates an order. stationId and orderNumber are required, and a null takeImg is sent as an
     * empty string. A null response goes to onEmpty; anything else goes to objectValue.
     */
    fun updateOrder(name: String, tel: String, houseId: String?, hostelId: String?, isDefault: Int?,
                    stationId: String?, takeCode: String, takeImg: String?, addressId: String,
                    orderNumber: String?, dispatchDate: String,
                    dispatchTime: String) {
        val api = ApiClient.service
        addDisposable(api?.updateOrder(name, tel, houseId, hostelId, isDefault, stationId!!, takeCode, takeImg ?: "",
            addressId, orderNumber!!, dispatchDate, dispatchTime)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        objectValue.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Has the same shape as deleteTMCompleteOrder with the CS delete endpoint. The list edited is
     * whichever list the caller passes in.
     */
    fun deleteCSCompleteOrder(list: ArrayList<OrderCompleteEntity>, item: OrderCompleteEntity) {
        val api = ApiClient.service
        addDisposable(api?.deleteCSOrder(item.id!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(RemoveCompleteOrderOnSuccess<Any>(list, item))
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Cached under a fixed key with no arguments, so one entry serves every call. It shares
     * stationListData with loadStations.
     */
    fun loadTAMStationList() {
        val cacheType: Type = StationListType().type
        val remote = ApiClient.service?.getTallyServiceStations()

        addDisposable(ResultCache.loadWithCache(
            key = "getStationListByTAM",
            type = cacheType,
            observable = remote
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<StationListEntity>>() {
                override fun onSuccess(data: List<StationListEntity>?) {
                    getStationListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Cached per orderType. Each emission is stamped by SetDmOrderType before it reaches
     * dmOrderListData, the list that loadDMPackages, dmTakePackage and dmDeliverPackage later edit
     * in place.
     */
    fun loadDMOrders(orderType: Int) {
        val cacheKey = "getDMOrderList?orderType=$orderType"
        val cacheType: Type = DmOrderListType().type
        val remote = ApiClient.service?.getDMOrderInfo(orderType)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getDMOrderListData()?.value == null,
            listener = getDMOrderListData()
        )
            .map { result ->
                SetDmOrderType<Any, Any>(orderType).setDmOrderType(result)
                result
            }
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<DMOrderListEntity>>() {
                override fun onSuccess(data: List<DMOrderListEntity>?) {
                    getDMOrderListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Loads an uncached building list for a school. A null schoolId is passed through as it is.
     */
    fun loadBuildings(schoolId: String?) {
        val api = ApiClient.service
        api?.getBuildingsBySchool(schoolId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<BuildingListEntity>>() {
                override fun onSuccess(data: List<BuildingListEntity>?) {
                    getBuildingListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Loads TAM completed orders, keyed by station and page. stationId is required, and, as with
     * the other completed lists, only page 1 is cached.
     */
    fun loadTAMCompleteOrders(stationId: String?, pageNo: Int) {
        val cacheKey = "getTAMCompleteOrder?stationId=$stationId&pageNO=$pageNo"
        val cacheType: Type = OrderCompleteMultiPageType().type
        val remote = ApiClient.service?.getTAMCompleteOrder(stationId!!, pageNo)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getOrderCompleteData()?.value == null,
            cacheResult = pageNo == 1,
            listener = getOrderCompleteData()
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<OrderCompleteEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderCompleteEntity>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderCompleteData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Completes a DM package through completeDMOrder and then applies the same row lookup, removal
     * and num decrement as dmTakePackage.
     */
    fun dmDeliverPackage(houseId: String?, item: OrderPackageEntity) {
        val api = ApiClient.service
        addDisposable(api?.completeDMOrder(item.id!!)
            ?.doOnNext { result ->
                if (result.isSuccess) {
                    val orderList = getDMOrderListData()?.value
                    if (orderList != null && orderList.isNotEmpty()) {
                        val entity = orderList.firstOrNull {
                            it.house_id == houseId && it.storey == item.storey
                        } ?: return@doOnNext
                        entity.arr?.remove(item)
                        entity.num = entity.num - 1
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Passes item.id without !!, unlike the other delete methods, so a null id is handed on to
     * deleteTAMOrder.
     */
    fun deleteTAMCompleteOrder(list: ArrayList<OrderCompleteEntity>, item: OrderCompleteEntity) {
        val api = ApiClient.service
        addDisposable(api?.deleteTAMOrder(item.id)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(RemoveCompleteOrderOnSuccess<Any>(list, item))
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * A response without an id counts as having no default address and goes to onEmpty. Errors are
     * only logged. The holder returned by getDefaultAddressData is backed by the addressListData
     * field.
     */
    fun loadDefaultAddress() {
        val api = ApiClient.service
        addDisposable(api?.getDefaultAddress()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<AddressListEntity>() {
                override fun onSuccess(data: AddressListEntity?) {
                    if (data?.id == null) {
                        onEmpty()
                    } else {
                        getDefaultAddressData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u9ed8\u8ba4\u5730\u5740\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Loads DM completed orders with a key that carries only the page. For example, page 1 gives
     * getDMCompleteOrder?pageNO=1, which is also the only page written back to the cache.
     */
    fun loadDMCompleteOrders(pageNo: Int) {
        val cacheKey = "getDMCompleteOrder?pageNO=$pageNo"
        val cacheType: Type = OrderCompleteMultiPageType().type
        val remote = ApiClient.service?.getDMCompleteOrder(pageNo)

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote,
            loadCache = getOrderCompleteData()?.value == null,
            cacheResult = pageNo == 1,
            listener = getOrderCompleteData()
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<OrderCompleteEntity>>() {
                override fun onSuccess(data: MultiPageEntity<OrderCompleteEntity>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderCompleteData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Loads an uncached room list for a building id and publishes it as it is, null included.
     */
    fun loadRooms(buildingId: String?) {
        val api = ApiClient.service
        api?.getRoomsByHouse(buildingId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<RoomListEntity>>() {
                override fun onSuccess(data: List<RoomListEntity>?) {
                    getRoomListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Sorts a TAM package, and result!! throws if the service emits a null result. The lookup uses
     * the TAM list holder, not the single tamOrderData entity that loadTAMPackages edits.
     */
    fun tamHandlePackage(houseId: String?, item: OrderPackageEntity) {
        val api = ApiClient.service
        addDisposable(api?.sortTAMOrder(item.id)
            ?.doOnNext { result ->
                if (result!!.isSuccess) {
                    val orderList = getTAMOrderListData()?.value
                    if (orderList != null && orderList.isNotEmpty()) {
                        val entity = orderList.firstOrNull { it.house_id == houseId }
                        if (entity != null) {
                            val buildings = entity.arr
                            if (buildings != null && buildings.isNotEmpty()) {
                                val building = buildings.firstOrNull { it.storey == item.storey }
                                    ?: return@doOnNext
                                // Runs on success only. It removes the item from the building
                                // matched by storey and lowers that row's num.
                                building.arr?.remove(item)
                                entity.num = entity.num - 1
                            }
                        }
                    }
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Has the same shape as the other completed-order deletes, using deleteDMOrder. item.id is
     * required.
     */
    fun deleteDMCompleteOrder(list: ArrayList<OrderCompleteEntity>, item: OrderCompleteEntity) {
        val api = ApiClient.service
        addDisposable(api?.deleteDMOrder(item.id!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(RemoveCompleteOrderOnSuccess<Any>(list, item))
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Loads an uncached station list for a required schoolId into the holder shared with
     * loadTAMStationList.
     */
    fun loadStations(schoolId: String?) {
        val api = ApiClient.service
        api?.getStationsBySchool(schoolId!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<StationListEntity>>() {
                override fun onSuccess(data: List<StationListEntity>?) {
                    getStationListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Reads the num entry of the response map into couponCountData, so a map without num publishes
     * null. Errors are only logged.
     */
    fun loadCouponCount(schoolId: String?) {
        val api = ApiClient.service
        api?.getUsableCardNum(schoolId!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Map<String, String>>() {
                override fun onSuccess(data: Map<String, String>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getCouponCountData()?.value = data["num"]
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u53ef\u7528\u4f18\u60e0\u5238\u6570\u91cf\u5931\u8d25" + msg)
                }
            })
    }

    fun loadOrderDetail(orderNo: String?) {
        // Cached per order number. This call passes no loadCache or listener, so ResultCache's
        // defaults apply.
        val cacheKey = "getOrderDetail?orderNO=$orderNo"
        val cacheType: Type = OrderDetailType().type
        // The service result is cast to the HttpResult type that ResultCache needs. The generic
        // argument is not checked at runtime, so a payload of another type shows up only when its
        // fields are read.
        val remote = ApiClient.service?.getOrderDetail(orderNo!!) as Observable<HttpResult<OrderDetailEntity>>?

        addDisposable(ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<OrderDetailEntity>() {
                override fun onSuccess(data: OrderDetailEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderDetailData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Loads uncached order info by a required orderNo into orderInfoData; null goes to onEmpty.
     */
    fun loadOrderInfo(orderNo: String?) {
        val api = ApiClient.service
        addDisposable(api?.getOrderInfo(orderNo!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderInfoEntity>() {
                override fun onSuccess(data: OrderInfoEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderInfoData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Cancels by orderNo and, on success, shows the message the server returned as a toast.
     * doOnNext runs before the observer for the same item, so onSuccess reads the message that was
     * just stored in pendingOrderNo.
     */
    fun cancelOrder(orderNo: String?) {
        val api = ApiClient.service
        addDisposable(api?.cancelOrder(orderNo!!)
            ?.doOnNext { result -> pendingOrderNo = result?.message }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.value = data
                    ToastUtils.show(context, pendingOrderNo)
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * schoolId may be null here. The counts go to orderNumData, which the other count loaders
     * share, and errors are only logged.
     */
    fun loadCSOrderNum(schoolId: String?) {
        val api = ApiClient.service
        addDisposable(api?.getCSOrderNum(schoolId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderNumEntity>() {
                override fun onSuccess(data: OrderNumEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderNumData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u9a7f\u7ad9\u8ba2\u5355\u5404\u72b6\u6001\u6570\u91cf\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Loads take-up info for a required orderNo; null data goes to onEmpty.
     */
    fun loadTakeInfo(orderNo: String?) {
        val api = ApiClient.service
        addDisposable(api?.getTakeInfo(orderNo!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderTakeInfoEntity>() {
                override fun onSuccess(data: OrderTakeInfoEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderTakeInfoData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * stationId is required. This method shares orderNumData and log-only error handling with the
     * other count loaders.
     */
    fun loadTAMOrderNum(stationId: String?) {
        val api = ApiClient.service
        addDisposable(api?.getTAMOrderNum(stationId!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderNumEntity>() {
                override fun onSuccess(data: OrderNumEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderNumData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u9a7f\u7ad9\u8ba2\u5355\u5404\u72b6\u6001\u6570\u91cf\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Cached per school. The remote is getTimeLists for a required schoolId, and the list is
     * published into orderDateListData, with null going to onEmpty.
     */
    fun loadSearchPrompts(schoolId: String?) {
        val cacheKey = "getSearchPrompting?schoolId=$schoolId"
        val cacheType: Type = OrderDateListType().type
        val remote = ApiClient.service?.getTimeLists(schoolId!!)

        ResultCache.loadWithCache(
            key = cacheKey,
            type = cacheType,
            observable = remote
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<OrderDateListEntity>>() {
                override fun onSuccess(data: List<OrderDateListEntity>?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderDateListData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            })
    }

    /**
     * Cached under the fixed key getSchoolListByCS, so one entry serves every call, and published
     * into the holder shared with loadSchoolList.
     */
    fun loadCSSchoolList() {
        val cacheType: Type = SchoolListType().type
        val remote = ApiClient.service?.getServiceSchools()

        addDisposable(ResultCache.loadWithCache(
            key = "getSchoolListByCS",
            type = cacheType,
            observable = remote
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<SchoolListEntity>>() {
                override fun onSuccess(data: List<SchoolListEntity>?) {
                    getSchoolListData()?.value = data
                }

                override fun onError(msg: String?) {
                    stringValue.value = msg
                }
            }))
    }

    /**
     * Loads TM status counts into the shared orderNumData; errors are only logged.
     */
    fun loadTMOrderNum() {
        val api = ApiClient.service
        addDisposable(api?.getTMOrderNum()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderNumEntity>() {
                override fun onSuccess(data: OrderNumEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderNumData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u8fd0\u8f93\u5458\u8ba2\u5355\u5404\u72b6\u6001\u6570\u91cf\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Loads general order status counts into the shared orderNumData; errors are only logged.
     */
    fun loadOrderCounts() {
        val api = ApiClient.service
        addDisposable(api?.getOrderNum()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<OrderNumEntity>() {
                override fun onSuccess(data: OrderNumEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getOrderNumData()?.value = data
                    }
                }

                override fun onError(msg: String?) {
                    LogUtil.e("\u83b7\u53d6\u8ba2\u5355\u5404\u72b6\u6001\u6570\u91cf\u5931\u8d25" + msg)
                }
            }))
    }

    /**
     * Each getter creates its holder on first call and returns the same instance afterwards.
     * loadOrders reads this holder's value to decide whether to load from cache.
     */
    fun getOrderListData(): ObservableValue<MultiPageEntity<OrderListEntity>>? {
        if (orderListData == null) {
            orderListData = ObservableValue()
        }
        return orderListData
    }

    /**
     * Shared by all five count loaders, so the last response to arrive overwrites the others.
     */
    fun getOrderNumData(): ObservableValue<OrderNumEntity>? {
        if (orderNumData == null) {
            orderNumData = ObservableValue()
        }
        return orderNumData
    }

    fun getOrderTakeInfoData(): ObservableValue<OrderTakeInfoEntity>? {
        if (orderTakeInfoData == null) {
            orderTakeInfoData = ObservableValue()
        }
        return orderTakeInfoData
    }

    /**
     * Filled only by loadProvinceCityData, as its completion signal.
     */
    fun getObjectData(): ObservableValue<Any>? {
        if (objectData == null) {
            objectData = ObservableValue()
        }
        return objectData
    }

    fun getSchoolListData(): ObservableValue<List<SchoolListEntity>>? {
        if (schoolListData == null) {
            schoolListData = ObservableValue()
        }
        return schoolListData
    }

    fun getBuildingListData(): ObservableValue<List<BuildingListEntity>>? {
        if (buildingListData == null) {
            buildingListData = ObservableValue()
        }
        return buildingListData
    }

    fun getRoomListData(): ObservableValue<List<RoomListEntity>>? {
        if (roomListData == null) {
            roomListData = ObservableValue()
        }
        return roomListData
    }

    /**
     * Written by both loadStations and loadTAMStationList.
     */
    fun getStationListData(): ObservableValue<List<StationListEntity>>? {
        if (stationListData == null) {
            stationListData = ObservableValue()
        }
        return stationListData
    }

    fun getPhotoUrlData(): ObservableValue<String>? {
        if (photoUrlData == null) {
            photoUrlData = ObservableValue()
        }
        return photoUrlData
    }

    fun getCouponCountData(): ObservableValue<String>? {
        if (couponCountData == null) {
            couponCountData = ObservableValue()
        }
        return couponCountData
    }

    /**
     * createOrderInfo, createOrderWithCoupon and loadOrderInfo all publish into this one holder.
     */
    fun getOrderInfoData(): ObservableValue<OrderInfoEntity>? {
        if (orderInfoData == null) {
            orderInfoData = ObservableValue()
        }
        return orderInfoData
    }

    fun getOrderPayData(): ObservableValue<OrderPayEntity>? {
        if (orderPayData == null) {
            orderPayData = ObservableValue()
        }
        return orderPayData
    }

    /**
     * Receives the paid order number from both payWithWeChat and startPayment.
     */
    fun getPayResultData(): ObservableValue<String>? {
        if (payResultData == null) {
            payResultData = ObservableValue()
        }
        return payResultData
    }

    fun getOrderDateListData(): ObservableValue<List<OrderDateListEntity>>? {
        if (orderDateListData == null) {
            orderDateListData = ObservableValue()
        }
        return orderDateListData
    }

    fun getOrderDetailData(): ObservableValue<OrderDetailEntity>? {
        if (orderDetailData == null) {
            orderDetailData = ObservableValue()
        }
        return orderDetailData
    }

    fun getSubmitResultData(): ObservableValue<Any>? {
        if (submitResultData == null) {
            submitResultData = ObservableValue()
        }
        return submitResultData
    }

    fun getCSOrderListData(): ObservableValue<List<CSOrderListEntity>>? {
        if (csOrderListData == null) {
            csOrderListData = ObservableValue()
        }
        return csOrderListData
    }

    /**
     * Receives the raw package list from all four package loaders, whether or not a row was
     * matched and edited.
     */
    fun getOrderPackageListData(): ObservableValue<List<OrderPackageEntity>>? {
        if (orderPackageListData == null) {
            orderPackageListData = ObservableValue()
        }
        return orderPackageListData
    }

    fun getTMOrderListData(): ObservableValue<List<TMOrderListEntity>>? {
        if (tmOrderListData == null) {
            tmOrderListData = ObservableValue()
        }
        return tmOrderListData
    }

    /**
     * Its rows are edited in place by loadDMPackages, dmTakePackage and dmDeliverPackage without a
     * new value being assigned.
     */
    fun getDMOrderListData(): ObservableValue<List<DMOrderListEntity>>? {
        if (dmOrderListData == null) {
            dmOrderListData = ObservableValue()
        }
        return dmOrderListData
    }

    /**
     * Shared by the TM, CS, TAM and DM completed-order loaders; its emptiness decides their
     * loadCache flag.
     */
    fun getOrderCompleteData(): ObservableValue<MultiPageEntity<OrderCompleteEntity>>? {
        if (orderCompleteData == null) {
            orderCompleteData = ObservableValue()
        }
        return orderCompleteData
    }

    fun getDefaultAddressData(): ObservableValue<AddressListEntity>? {
        if (addressListData == null) {
            addressListData = ObservableValue()
        }
        return addressListData
    }

    fun getTAMOrderListData(): ObservableValue<List<TAMOrderListEntity>>? {
        if (tamOrderListData == null) {
            tamOrderListData = ObservableValue()
        }
        return tamOrderListData
    }

    /**
     * Set by loadStationOrderCounts and searched by package_id in loadTAMPackages.
     */
    fun getTAMOrderData(): ObservableValue<TAMOrderListEntity>? {
        if (tamOrderData == null) {
            tamOrderData = ObservableValue()
        }
        return tamOrderData
    }
}
