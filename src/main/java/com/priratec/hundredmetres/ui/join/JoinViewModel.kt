package com.priratec.hundredmetres.ui.join

import android.content.Context
import android.text.format.Formatter
import com.renvafen.utils.g
import com.renvafen.utils.h
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableData
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.ProvinceCityEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.StationInfoEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.UploadPhotoEntity
import com.priratec.hundredmetres.readAssetText
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban

/**
 * Presenter for the join flow. Each getter below lazily creates one ObservableData, and request
 * results are pushed into it, into resultData, or into errorData.
 */
class JoinViewModel(context: Context) : BasePresenter(context) {

    private var objectData: ObservableData<Any>? = null
    private var schoolListData: ObservableData<List<SchoolListEntity>>? = null
    private var buildingListData: ObservableData<List<BuildingListEntity>>? = null
    private var stringData: ObservableData<String>? = null
    private var stationInfoData: ObservableData<StationInfoEntity>? = null
    private var teachingVideoData: ObservableData<TeachingVideoEntity>? = null


    /**
     *
     * 获取站点信息
     *
     */
    fun loadStationInfo() {
        // With the ?. chain, a null api service means no request is sent and no callback fires.
        ApiClient.service?.stationInfo()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<StationInfoEntity>() {
                override fun onSuccess(data: StationInfoEntity?) {
                    // A null payload goes to onEmpty instead of being published, so observers of
                    // getStationInfoData never receive null.
                    if (data == null) {
                        onEmpty()
                    } else {
                        getStationInfoData()?.value = data
                    }
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            }).let { addDisposable(it) }
    }

    /**
     * 从服务器读取教学视频信息
     */
    fun loadTeachingVideo(trainType: Int) {
        ApiClient.service?.treatyInfo(trainType)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TeachingVideoEntity>() {
                override fun onSuccess(data: TeachingVideoEntity?) {
                    if (data == null) {
                        onEmpty()
                    } else {
                        getTeachingVideoData()?.value = data
                    }
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            })
    }


    /**
     *
     * 上传图片
     *
     */
    fun uploadPhoto(file: File, type: String) {
        // Compression and part building run inside create, so they happen only on subscription. An
        // exception thrown here reaches the observer's error path.
        Observable.create<List<MultipartBody.Part>> { e ->

            val result = Luban
                .with(context)
                .load(file)
                .get()

            // Only one file is passed to load, so only the first result is used.
            result[0].run {
                // The size shown is that of the compressed file, not the original.
                h.ʽ("上传文件大小: ${Formatter.formatFileSize(context, length())}")

                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                // Parts keep insertion order, so "type" is sent before "image".
                builder.addFormDataPart("type", type)

                // MediaType.parse() 里面是上传的文件类型。
                val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), this)
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                builder.addFormDataPart("image", name, requestBody)

                // A single list of parts is emitted, so each call triggers one upload.
                e.onNext(builder.build().parts())
            }
        }.flatMap(UploadPartsMapper)
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<UploadPhotoEntity>() {
                override fun onSuccess(data: UploadPhotoEntity?) {
                    // A missing result or url is published as "", never null.
                    getStringData()?.value = data?.url ?: ""
                }

                override fun onError(error: String?) {
                    // A null error message is replaced by a fixed text so the user always sees
                    // something.
                    errorData.value = error ?: "图片上传失败，请重试"
                }
            })
    }

    /**
     * 加载学校列表
     */
    fun loadSchoolList(keyword: String?) {
        ApiClient.service?.schoolList(keyword)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<SchoolListEntity>>() {
                override fun onSuccess(data: List<SchoolListEntity>?) {
                    // Unlike loadStationInfo, a null list is published as is.
                    getSchoolListData()?.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }

            })
    }

    /**
     * 加载楼栋列表
     */
    fun loadBuildingList(schoolId: String?) {
        ApiClient.service?.buildingList(schoolId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<List<BuildingListEntity>>() {
                override fun onSuccess(data: List<BuildingListEntity>?) {
                    getBuildingListData()?.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }

            })
    }

    fun loadItem(stationId: String?) {
        // The disposable is kept so it can be passed to addDisposable.
        val d = ApiClient.service?.queryItem(stationId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    // loadItem, saveInfo and the submit methods all write to resultData, so an
                    // observer cannot tell from the value alone which call produced it.
                    resultData.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            })
        addDisposable(d)
    }

    /**
     * 保存填写的信息
     */
    fun saveInfo(infoJson: String?, goCode: String?, career: String?, effect: String?, bedWear: String?, goType: String?, province: String?, city: String?, counties: String?) {
        // Arguments are positional and must stay in the order the api method declares.
        val d = ApiClient.service?.saveInfo(infoJson, goCode, career, effect, bedWear, goType, province, city, counties)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultData.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            })
        addDisposable(d)
    }

    /**
     * 提交入站申请
     */
    fun submitApplication(stationId: String?, stationType: Int?, school: String?, building: String?, uid: String?, name: String?, sectId: String?, idCard: String?, mobile: String?, teamName: String?, teamMobile: String?) {
        val d = ApiClient.service?.submitApplication(stationId, stationType, school, building, uid, name, sectId, idCard, mobile, teamName, teamMobile)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultData.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            })
        addDisposable(d)
    }

    fun submitRegistration(stationId: String?, athlete: String?, gender: String?, size: String?, bedNo: String?, school: String?, building: String?, stationType: String?, processId: String?) {
        val d = ApiClient.service?.submitRegistration(stationId, athlete, gender, size, bedNo, school, building, stationType, processId)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultData.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            })
        addDisposable(d)
    }

    fun submitFullRegistration(stationId: String?, athlete: String?, gender: String?, size: String?, district: String?, province: String?, city: String?, schoolId: String?, mobile: String?, bedNo: String?, school: String?, building: String?) {
        val d = ApiClient.service?.submitFullRegistration(stationId, athlete, gender, size, district, province, city, schoolId, mobile, bedNo, school, building)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    resultData.value = data
                }

                override fun onError(error: String?) {
                    errorData.value = error
                }
            })
        addDisposable(d)
    }

    /**
     * 加载省市区数据
     */
    fun loadProvinceCityData(provinceList: ArrayList<String>,
                             cityList: ArrayList<List<String>>,
                             districtList: ArrayList<List<List<String>>>,
                             adCodeList: ArrayList<List<List<String>>>) {
        // The four caller lists are filled in place and stay index-aligned. For example,
        // provinceList[0] has cities cityList[0][j], and that city's districts and codes are
        // districtList[0][j][k] and adCodeList[0][j][k]. Read them only after getObjectData emits.
        Observable.create<Int> { emitter: ObservableEmitter<Int> ->
            val json = readAssetText(context, "provincecode.json")
            val type = object : com.google.gson.reflect.TypeToken<List<ProvinceCityEntity?>?>() {}.type
            val data = g.ʻ().fromJson<List<ProvinceCityEntity>>(json, type)

            // If parsing yields null, nothing is added but the signal is still emitted.
            data?.forEach { provinceCity ->
                provinceList.add(provinceCity.name ?: "")
                // 取出省下面的列表
                val provinceCities: MutableList<String> = ArrayList()
                // 取出各城市下面的区县列表
                val provinceDistrictList: MutableList<List<String>> = ArrayList()
                // 取出各城市对应的adcode列表
                val provinceAdcodeList: MutableList<List<String>> = ArrayList()

                provinceCity.city?.forEach { city ->
                    provinceCities.add(city.name ?: "")

                    // 构造区县对应的省市区id
                    val cityDistricts = ArrayList<String>()
                    // Holds the codes in parallel to cityDistricts.
                    val districtAdcodes = ArrayList<String>()

                    val districts = city.area
                    val adcodes = city.code

                    // Both lists are copied unchanged, and their lengths are not compared.
                    if (districts != null && adcodes != null) {
                        districts.forEach { district -> cityDistricts.add(district) }
                        adcodes.forEach { adcode -> districtAdcodes.add(adcode) }
                        provinceDistrictList.add(cityDistricts)
                        provinceAdcodeList.add(districtAdcodes)
                    } else {
                        // 添加当前城市到对应的下级区
                        cityDistricts.add(city.name ?: "")
                        // A city without districts or codes gets itself as its only district, with
                        // an empty code. Every city therefore keeps one entry at each level and
                        // the indices stay aligned.
                        districtAdcodes.add("")
                        provinceDistrictList.add(cityDistricts)
                        provinceAdcodeList.add(districtAdcodes)
                    }
                }
                // These lists are added only after the city loop, so index i here matches
                // provinceList[i]. A province with no cities gets empty lists.
                cityList.add(provinceCities)
                districtList.add(provinceDistrictList)
                adCodeList.add(provinceAdcodeList)
            }
            // The value 1 carries no data and only signals that the lists are filled.
            emitter.onNext(1)
            emitter.onComplete()
        }.compose(SchedulerTransformers.ioSchedulers())
            .safeSubscribe(object : Observer<Any> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable?) {
                }

                override fun onNext(result: Any?) {
                    getObjectData()?.value = result
                }

                override fun onError(e: Throwable?) {
                    // Read and parse failures end here, and the message may be null.
                    e?.printStackTrace()
                    errorData.value = e?.message
                }
            })
    }


    /**
     * Created on first call, and the same instance is returned on every later call.
     */
    fun getSchoolListData(): ObservableData<List<SchoolListEntity>>? {
        if (schoolListData == null)
            schoolListData = ObservableData()
        return schoolListData
    }

    fun getBuildingListData(): ObservableData<List<BuildingListEntity>>? {
        if (buildingListData == null)
            buildingListData = ObservableData()
        return buildingListData
    }

    fun getStringData(): ObservableData<String>? {
        if (stringData == null)
            stringData = ObservableData()
        return stringData
    }

    fun getStationInfoData(): ObservableData<StationInfoEntity>? {
        if (stationInfoData == null)
            stationInfoData = ObservableData()
        return stationInfoData
    }

    fun getTeachingVideoData(): ObservableData<TeachingVideoEntity>? {
        if (teachingVideoData == null)
            teachingVideoData = ObservableData()
        return teachingVideoData
    }

    fun getObjectData(): ObservableData<Any>? {
        if (objectData == null)
            objectData = ObservableData()
        return objectData
    }
}
