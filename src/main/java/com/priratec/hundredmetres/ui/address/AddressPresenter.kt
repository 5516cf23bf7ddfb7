/*
 * Backs an address screen: it pages saved addresses through ResultCache, loads school, building
 * and room lists, adds, updates and deletes addresses, and parses province, city and district data
 * from a bundled asset. Each network call goes through ApiClient.service with
 * SchedulerTransformers.ioSchedulers() and puts its result into a lazily created ObservableValue.
 * Errors from every call land in the inherited stringValue. Add, update and delete results go to
 * the inherited objectValue, and only those three calls register with addDisposable.
 */
package com.priratec.hundredmetres.ui.address

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.AddressListEntity
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.ProvinceCityEntity
import com.priratec.hundredmetres.model.RoomListEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.readAssetText
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList

class AddressPresenter : BasePresenter {

    /**
     * These backing fields stay null until the matching property is first read, and the getters
     * below create them.
     */
    private var addressPageValue: ObservableValue<MultiPageEntity<AddressListEntity>>? = null
    private var saveResultValue: ObservableValue<Any>? = null
    private var schoolListValue: ObservableValue<List<SchoolListEntity>>? = null
    private var buildingListValue: ObservableValue<List<BuildingListEntity>>? = null
    private var roomListValue: ObservableValue<List<RoomListEntity>>? = null

    // Created on first access
    val addressPage: ObservableValue<MultiPageEntity<AddressListEntity>>?
        get() {
            // Once this check has run, the field holds a holder, so the getter hands back a
            // non-null value and the later ?. calls on addressPage reach its value.
            if (addressPageValue == null) {
                addressPageValue = ObservableValue()
            }
            return addressPageValue
        }

    val saveResult: ObservableValue<Any>?
        get() {
            if (saveResultValue == null) {
                saveResultValue = ObservableValue()
            }
            return saveResultValue
        }

    val schoolList: ObservableValue<List<SchoolListEntity>>?
        get() {
            if (schoolListValue == null) {
                schoolListValue = ObservableValue()
            }
            return schoolListValue
        }

    val buildingList: ObservableValue<List<BuildingListEntity>>?
        get() {
            if (buildingListValue == null) {
                buildingListValue = ObservableValue()
            }
            return buildingListValue
        }

    val roomList: ObservableValue<List<RoomListEntity>>?
        get() {
            if (roomListValue == null) {
                roomListValue = ObservableValue()
            }
            return roomListValue
        }

    constructor(context: Context) : super(context)

    /**
     * Each page has its own cache key, so page 3 reads and writes "getAddressList?pageNO=3". The
     * two flags passed to ResultCache are computed here: the first is true while no page has been
     * stored yet, the second is true only for page 1.
     */
    fun loadAddressList(pageIndex: Int) {
        // The TypeToken keeps the full nested generic type, which a plain class reference would
        // erase, for ResultCache to use.
        val type = object : TypeToken<HttpResult<MultiPageEntity<AddressListEntity>>>() {}.type
        val cacheKey = "getAddressList?pageNO=$pageIndex"
        ResultCache.loadWithCache(
            cacheKey,
            type,
            ApiClient.service?.getAddressList(pageIndex),
            addressPage?.value == null,
            pageIndex == 1,
            addressPage
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<MultiPageEntity<AddressListEntity>>() {
                override fun onSuccess(t: MultiPageEntity<AddressListEntity>?) {
                    // A null payload triggers onEmpty and leaves the previously stored page in
                    // place.
                    if (t == null) {
                        onEmpty()
                    } else {
                        addressPage?.value = t
                    }
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

    /**
     * Unlike the page loader, a null result is passed straight into schoolList and replaces
     * whatever list was there.
     */
    fun loadSchools(adcode: String?) {
        ApiClient.service
            ?.getSchoolsByArea(adcode)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<SchoolListEntity>>() {
                override fun onSuccess(t: List<SchoolListEntity>?) {
                    schoolList?.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

    /**
     * Every argument except SchoolRoomId is forced with !!, so a null one throws
     * NullPointerException. These arguments are evaluated only when ApiClient.service is non-null,
     * because ?. skips the whole call otherwise. The server reply goes to objectValue, not
     * saveResult.
     */
    fun saveAddress(
        Id: String?, Description: String?,
        Province: String?, City: String?, District: String?,
        SchoolId: String?, AssignedBuildingId: String?,
        SchoolRoomId: Int?
    ) {
        ApiClient.service
            ?.addAddress(
                Id!!,
                Description!!, Province!!, City!!, District!!,
                SchoolId!!, AssignedBuildingId!!, SchoolRoomId
            )
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    objectValue.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
            .let { addDisposable(it) }
    }

    /**
     * Works the same way as saveAddress but sends an update with the extra Detail field, which is
     * also forced with !!.
     */
    fun saveAddressDetail(
        Id: String?, Description: String?,
        Province: String?, City: String?, District: String?,
        SchoolId: String?, AssignedBuildingId: String?,
        Detail: String?, SchoolRoomId: Int?
    ) {
        ApiClient.service
            ?.updateAddress(
                Id!!,
                Description!!, Province!!, City!!, District!!,
                SchoolId!!, AssignedBuildingId!!, Detail!!, SchoolRoomId
            )
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    objectValue.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
            .let { addDisposable(it) }
    }

    /**
     * The caller's list is edited in place by doOnNext, and that happens before onSuccess
     * publishes the reply. Observers of objectValue therefore see the list already shortened.
     * item.id must be non-null.
     */
    fun removeAddress(list: ArrayList<AddressListEntity>, item: AddressListEntity) {
        ApiClient.service
            ?.deleteAddress(item.id!!)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.doOnNext(RemoveAddressConsumer(list, item))
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    objectValue.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
            .let { addDisposable(it) }
    }

    /**
     * Holds references to the caller's list and the entity to drop, with no copy, so the caller
     * sees the removal.
     */
    internal class RemoveAddressConsumer(
        private val list: ArrayList<AddressListEntity>,
        private val entity: AddressListEntity
    ) : Consumer<Any?> {

        override fun accept(t: Any?) {
            // This runs before the observer's onSuccess, on the raw HttpResult from deleteAddress. A
            // failed delete leaves the list as it was.
            removeIfSuccess(t as HttpResult<Any>)
        }

        private fun removeIfSuccess(t: HttpResult<Any>) {
            // ArrayList.remove(Object) drops only the first element equal to entity. If no element
            // matches, the list is unchanged.
            if (t.isSuccess) {
                list.remove(entity)
            }
        }

    }

    /**
     * Fills four caller-owned lists in step. For index i, provinceList[i] pairs with cityList[i],
     * and for index j, cityList[i][j] pairs with districtList[i][j] and adCodeList[i][j]. The
     * lists are appended to, not cleared, so a second call adds every province again. For example,
     * a province with two cities, the first having three areas, adds one name to provinceList, a
     * two-name list to cityList and a two-entry list to districtList whose first entry holds three
     * names.
     */
    fun loadProvinceCities(
        provinceList: ArrayList<String>, cityList: ArrayList<List<String>>
        , districtList: ArrayList<List<List<String>>>, adCodeList: ArrayList<List<List<String>>>
    ) {
        Observable.create(ObservableOnSubscribe<Any> { e ->
            val json = readAssetText(context, "provincecode.json")
            val type = object : TypeToken<List<ProvinceCityEntity>>() {}.type
            val data = com.renvafen.utils.GsonUtil.getGson().fromJson<List<ProvinceCityEntity>>(json, type)
            data?.forEach { p ->
                val province = p.name ?: ""
                provinceList += province
                val tempCity = arrayListOf<String>()
                val tempDistrict = arrayListOf<List<String>>()
                val tempAdCode = arrayListOf<List<String>>()
                p.city?.forEach { c ->
                    val city = c.name ?: ""
                    tempCity += city

                    val tmp = arrayListOf<String>()
                    val code = arrayListOf<String>()
                    val area = c.area
                    val adCode = c.code
                    // Areas are copied only when both area and code lists exist. Their lengths are
                    // not compared, so a mismatch passes through into the output.
                    if (area != null && adCode != null) {
                        area.forEach { d ->
                            tmp += d
                        }
                        adCode.forEach { ad ->
                            code += ad
                        }
                    } else {
                        // Without district data the city itself is the only entry
                        tmp += c.name ?: ""
                        // The empty code keeps adCodeList the same shape as districtList, with one
                        // code slot for the single city entry.
                        code += ""
                    }
                    tempDistrict += tmp
                    tempAdCode += code
                }
                cityList += tempCity
                districtList += tempDistrict
                adCodeList += tempAdCode
            }
            // The emitted 1 only signals completion. onNext stores it in saveResult, so that
            // holder doubles as the "province data ready" signal.
            e.onNext(1)
            e.onComplete()
        })
                .compose(SchedulerTransformers.ioSchedulers())
                .safeSubscribe(object : Observer<Any> {
                    override fun onComplete() {
                    }

                    // A failure to read or parse the asset ends up here, and its message is
                    // published through stringValue.
                    override fun onError(e: Throwable) {
                        e?.printStackTrace()
                        stringValue.value = e?.message
                    }

                    override fun onNext(t: Any) {
                        saveResult?.value = t
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }

    /**
     * A null result replaces buildingList with null, the same as schools.
     */
    fun loadBuildings(schoolId: String?) {
        ApiClient.service
            ?.getBuildingsBySchool(schoolId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<BuildingListEntity>>() {
                override fun onSuccess(t: List<BuildingListEntity>?) {
                    buildingList?.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

    /**
     * Rooms are looked up by house id, and the result, null included, replaces roomList.
     */
    fun loadRooms(houseId: String?) {
        ApiClient.service
            ?.getRoomsByHouse(houseId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<RoomListEntity>>() {
                override fun onSuccess(t: List<RoomListEntity>?) {
                    roomList?.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

}
