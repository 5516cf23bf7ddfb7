/*
 * Runs the profile, login and account-binding requests for the person screens and hands each
 * outcome to an ObservableValue that the view observes. Most methods build an RxJava chain on
 * ApiClient.service, pass it through SchedulerTransformers.ioSchedulers() and subscribe with a
 * ResultObserver. The ResultObserver routes data either to one of the per-topic fields below or to
 * objectValue and stringValue from BasePresenter, with stringValue carrying most error messages.
 * Chains that change login state do so in doOnNext, writing to UserPrefs, UserSession or LiteDao
 * before the observer's onSuccess posts anything. Methods that start with ApiClient.service?. do
 * nothing when the service is null.
 */
package com.priratec.hundredmetres.ui.person

import android.content.Context
import android.text.format.Formatter
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.google.gson.reflect.TypeToken
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.readAssetText
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.InviteInfoEntity
import com.priratec.hundredmetres.model.LoginInfoEntity
import com.priratec.hundredmetres.model.OrderNumEntity
import com.priratec.hundredmetres.model.ProvinceCityEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.UploadPhotoEntity
import com.priratec.hundredmetres.model.UserInfoEntity
import com.priratec.hundredmetres.model.WechatAuthEntity
import com.priratec.hundredmetres.model.WechatUserEntity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import java.io.File

/**
 * Holds no screen state of its own apart from lastMessage and the lazily created result holders.
 * Each request method can be called at any time and posts its results independently.
 */
class PersonViewModel(context: Context) : BasePresenter(context) {
    /**
     * 上传图片
     * */
    var photoUrlResult: ObservableValue<String>? = null
        get() {
            // The holder is created on the first read and then kept. Because of this the getter
            // never returns null despite the nullable type, and observers that subscribe early see
            // the same instance that later results are posted to. The same pattern is used for
            // every result field in this class.
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * 邀请二维码
     * */
    var inviteUrlResult: ObservableValue<String>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * 微信授权
     * */
    var wechatAuthResult: ObservableValue<WechatAuthEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * 微信用户信息
     * */
    var wechatUserResult: ObservableValue<WechatUserEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    var teachingVideoListResult: ObservableValue<TeachingVideoEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * 教学视频
     * */
    var teachingVideoResult: ObservableValue<TeachingVideoEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * sendSmsCode and sendPhoneCode both post to this holder, so an observer can't tell from the
     * value which request produced it.
     */
    var smsCodeResult: ObservableValue<Any>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    var userInfoResult: ObservableValue<UserInfoEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * 订单各数量
     * */
    var orderNumResult: ObservableValue<OrderNumEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * 修改成功的资料类型
     * */
    var integerResult: ObservableValue<Int>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * loadProvinceCities posts the constant 1 here once it has filled the caller's lists. The
     * lists carry the data, and this value only signals that they are ready.
     */
    var provinceResult: ObservableValue<Any>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    var schoolListResult: ObservableValue<List<SchoolListEntity>>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    var inviteInfoResult: ObservableValue<InviteInfoEntity>? = null
        get() {
            if (field == null) field = ObservableValue()
            return field
        }
        private set

    /**
     * register fills this from the message of the login response, and its onError reports it in
     * preference to the later error.
     */
    private var lastMessage: String? = null

    /**
     * Calls sendLoginCode and posts the response data to smsCodeResult. The subscription is
     * registered with addDisposable.
     */
    fun sendSmsCode(phone: String) {
        ApiClient.service?.sendLoginCode(phone)
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        smsCodeResult?.setValue(data)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                }).apply(this::addDisposable)
    }

    /**
     * Empty strings stand in for null arguments. The token from the response is saved to UserPrefs
     * in doOnNext, which runs before onSuccess posts the login entity to objectValue, so the token
     * is already stored when observers react.
     */
    fun login(telephone: String?, smsCode: String?) {
        ApiClient.service?.bindTel(telephone ?: "", smsCode ?: "")
                ?.doOnNext { httpResult: HttpResult<LoginInfoEntity?>? ->
                    val data = httpResult?.data
                    if (data != null) {
                        UserPrefs.instance?.userToken = data.user_token
                    }
                }
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<LoginInfoEntity>() {
                    override fun onSuccess(data: LoginInfoEntity?) {
                        objectValue.setValue(data)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }

    /**
     * The given token is stored first, before getUserInfo is called. When the response carries a
     * user, the logged-in flag and user id are written before LiteDao.refreshLiteDao() runs.
     */
    fun loadUserInfo(token: String?) {
        //更新token
        UserPrefs.instance?.userToken = token
        ApiClient.service?.getUserInfo()
                ?.doOnNext { entity: HttpResult<UserInfoEntity> ->
                    val userEntity = entity.data
                    if (userEntity != null) {
                        UserPrefs.instance?.isLoggedIn = true
                        UserPrefs.instance?.userId = userEntity.user_id
                        LiteDao.refreshLiteDao()
                    }
                }
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<UserInfoEntity>() {
                    override fun onSuccess(t: UserInfoEntity?) {
                        objectValue.setValue(t)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }

    /**
     * Fills four caller-owned lists that share the same index. provinceList[i] pairs with
     * cityList[i], and districtList[i][j] and adCodeList[i][j] belong to city j of province i. The
     * lists are appended to and never cleared, so a second call adds every entry again.
     */
    fun loadProvinceCities(
        provinceList: ArrayList<String>, cityList: ArrayList<List<String>>,
        districtList: ArrayList<List<List<String>>>,
        adCodeList: ArrayList<List<List<String>>>
    ) {
        Observable.create(ObservableOnSubscribe<Any> { e: ObservableEmitter<Any> ->
            val json = readAssetText(context, "provincecode.json")
            // A TypeToken is needed so Gson keeps the element type of List<ProvinceCityEntity>.
            // When the parse result is null, the lists stay untouched and only the signal is sent.
            val type =
                object : TypeToken<List<ProvinceCityEntity>>() {}.type
            val list =
                GsonUtil.getGson().fromJson<List<ProvinceCityEntity>?>(
                    json,
                    type
                )
            if (list != null) {
                for (provinceEntity in list) {
                    provinceList.add(provinceEntity.name ?: "")
                    val cityListItem = ArrayList<String>()
                    val districtListItem = ArrayList<List<String>>()
                    val adCodeListItem = ArrayList<List<String>>()
                    val cities = provinceEntity.city
                    if (cities != null) {
                        for (city in cities) {
                            cityListItem.add(city.name ?: "")
                            val areaItemList = ArrayList<String>()
                            val adCodeItemList = ArrayList<String>()
                            val area = city.area
                            val code = city.code
                            // Worked example: a city with area [A, B] and code [1, 2] adds [A, B]
                            // and [1, 2]. A city missing either area or code adds [cityName] and
                            // [""], so every city still has one district entry with a matching
                            // code slot.
                            if (area == null || code == null) {
                                // 没有区县的城市用城市名占位
                                areaItemList.add(city.name ?: "")
                                adCodeItemList.add("")
                            } else {
                                for (i in area) areaItemList.add(i)
                                for (i in code) adCodeItemList.add(i)
                            }
                            districtListItem.add(areaItemList)
                            adCodeListItem.add(adCodeItemList)
                        }
                    }
                    cityList.add(cityListItem)
                    districtList.add(districtListItem)
                    adCodeList.add(adCodeListItem)
                }
            }
            e.onNext(1)
            e.onComplete()
        }).compose(SchedulerTransformers.ioSchedulers())
            .safeSubscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: Any) {
                    provinceResult?.setValue(o)
                }

                // A failed read or parse reaches here, and its message is posted to stringValue.
                override fun onError(e: Throwable) {
                    e?.printStackTrace()
                    stringValue.setValue(e?.message)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Compresses the file with Luban, builds a multipart form with a "type" field and an "image"
     * file part, and uploads those parts. The image's URL is posted to photoUrlResult.
     */
    fun uploadPhoto(file: File, type: String) {
        Observable.create(object : ObservableOnSubscribe<List<MultipartBody.Part>> {
            override fun subscribe(e: ObservableEmitter<List<MultipartBody.Part>>) {
                // get() runs the compression synchronously inside subscribe, and get(0) takes the
                // first output because only one file is loaded.
                val image = Luban.with(context)
                    .load(file)
                    .get().get(0) //同步返回
                LogUtil.i(
                    "上传文件大小: " + Formatter.formatFileSize(context, image.length())
                )
                val multipartBuild = MultipartBody.Builder().setType(MultipartBody.FORM)
                multipartBuild.addFormDataPart("type", type) //参数
                // Note that the file part is built from the compressed image, not the original
                // file. The logged size above is the compressed size too.
                val body = RequestBody.create(MediaType.parse("multipart/form-data"), image)
                multipartBuild.addFormDataPart("image", image.name, body) // File文件
                val requestBody = multipartBuild.build()
                e.onNext(requestBody.parts())
            }
        }).flatMap(object : Function<List<MultipartBody.Part>, Observable<HttpResult<UploadPhotoEntity>>> {
            override fun apply(requestBody: List<MultipartBody.Part>): Observable<HttpResult<UploadPhotoEntity>> {
                return requestUpload(requestBody)
            }

            private fun requestUpload(parts: List<MultipartBody.Part>): Observable<HttpResult<UploadPhotoEntity>> {
                // When the service is null, an error observable is returned so the failure reaches
                // onError instead of the chain silently doing nothing.
                return ApiClient.service?.uploadImage(parts)
                    ?: Observable.error(Throwable("未知异常错误"))
            }
        }).compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object :
                ResultObserver<UploadPhotoEntity>() {
                // A missing url is posted as an empty string rather than null.
                override fun onSuccess(uploadPhotoEntity: UploadPhotoEntity?) {
                    photoUrlResult?.setValue(uploadPhotoEntity?.url ?: "")
                }

                override fun onError(message: String?) {
                    // A fixed fallback text is posted when the error has no message.
                    stringValue.setValue(message ?: "图片上传失败，请重试")
                }
            })
    }

    /**
     * Does the same as sendSmsCode but calls sendCode, posting to the same smsCodeResult.
     */
    fun sendPhoneCode(phone: String) {
        ApiClient.service?.sendCode(phone)
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        smsCodeResult?.setValue(data)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                }).apply(this::addDisposable)
    }

    /**
     * On a successful response, the openid is written to the stored UserSession user before the
     * observer runs. onSuccess then posts the access token that was passed in, not the response
     * data.
     */
    fun wxEmpower(wxOpenid: String?, wxAccessToken: String?) {
        ApiClient.service?.wxEmpower(wxOpenid ?: "", wxAccessToken ?: "")
                ?.doOnNext { httpResult: HttpResult<Any?>? ->
                    if (httpResult?.isSuccess == true) {
                        val user = UserSession.userInfo
                        user.wx_openid = wxOpenid
                        UserSession.saveUser(user)
                    }
                }
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        objectValue.setValue(wxAccessToken)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }

    /**
     * Null arguments are sent as empty strings. The chain is: the login request, then saving the
     * token, then getUserInfo, then saving the login state, and finally posting the user to
     * objectValue.
     */
    fun register(
        accessToken: String?,
        wxOpenid: String?,
        realname:String?,
        realnameAuthType: String?,
        recommendCode: String?,
        telephone: String?,
        smsCode: String?,
        weixinCode: String?
    ) {
        // Cleared so that a message from an earlier register call can't be reported for this one.
        lastMessage = null
        ApiClient.service?.login(
            accessToken ?: "",
            wxOpenid ?: "",
            realname?:"",
            realnameAuthType?:"",
            recommendCode?:"",
            telephone?:"",
            smsCode?:"",
            weixinCode?:""
        )
                ?.doOnNext { httpResult: HttpResult<LoginInfoEntity> ->
                    lastMessage = httpResult.message
                    // The flatMap that follows ignores the login result and always requests user
                    // info. If the login response had no data, getUserInfo still runs without a
                    // new token being saved.
                    val data = httpResult.data
                    if (data != null) {
                        UserPrefs.instance
                            ?.userToken = data.user_token
                    }
                }
                ?.flatMap { loginInfoResult: HttpResult<LoginInfoEntity> ->
                    ApiClient.service?.getUserInfo() ?: Observable.error(Throwable("未知异常错误"))
                }
                ?.doOnNext { userEntity: HttpResult<UserInfoEntity> ->
                    val data = userEntity.data
                    // Runs only when user info came back. It marks the user logged in and stores
                    // the id before LiteDao.refreshLiteDao(), in the same order as loadUserInfo.
                    if (data != null) {
                        UserPrefs.instance?.isLoggedIn = true
                        UserPrefs.instance?.userId =
                            data.user_id
                        LiteDao.refreshLiteDao()
                    }
                }
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<UserInfoEntity>() {
                    override fun onSuccess(entity: UserInfoEntity?) {
                        objectValue.setValue(entity)
                    }

                    override fun onError(message: String?) {
                        // Posts the message kept from the login response instead of the one passed
                        // in, so a failure of the follow-up getUserInfo call shows what the login
                        // step returned. If the login call fails before its doOnNext runs, the
                        // message passed in is posted.
                        stringValue.setValue(lastMessage ?: message)
                    }
                })
    }

    /**
     * updateCode 标识修改的是哪一项资料
     * */
    fun updateUserInfo(
        headImage: String? = null,
        nickname: String? = null,
        sex: Int? = null,
        area: String? = null,
        areaCode: String? = null,
        schoolId: String? = null,
        schoolName: String? = null,
        enrollmentYear: String? = null,
        updateCode: Int
    ) {
        // Nullable text fields are sent as empty strings, while sex is passed through as is.
        // schoolName is never sent to the server and is only used for the local copy below.
        ApiClient.service?.updateUserInfo(
            headImage ?: "",
            nickname ?: "",
            sex,
            area ?: "",
            areaCode ?: "",
            schoolId ?: "",
            enrollmentYear ?: "",
            updateCode
        )
                ?.doOnNext { httpResult: HttpResult<Any?>? ->
                    if (httpResult?.isSuccess == true) {
                        val user = UserSession.userInfo
                        // updateCode picks which local field gets the new value. 1 is the head
                        // image, 2 the nickname, 3 sex, 4 area and area code, 5 school id and
                        // name, and 6 enrollment year. Any other code saves the user unchanged.
                        when (updateCode) {
                            1 -> user.head_image = headImage
                            2 -> user.nickname = nickname
                            // A null sex is stored locally as 0.
                            3 -> user.sex = sex ?:0
                            4 -> {
                                user.area = area
                                user.area_code = areaCode
                            }
                            5 -> {
                                user.school_id = schoolId
                                user.school_name = schoolName
                            }
                            6 -> user.enrollment_year = enrollmentYear
                        }
                        UserSession.saveUser(user)
                    }
                }
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<Any>() {
                    override fun onSuccess(response: Any?) {
                        integerResult?.setValue(updateCode)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }

    /**
     * The school list for the given province code is posted to schoolListResult. The list may be
     * null.
     */
    fun loadSchoolList(provinceCode: String?) {
        ApiClient.service?.getSchoolsByArea(provinceCode)
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<List<SchoolListEntity>>() {
                    override fun onSuccess(data: List<SchoolListEntity>?) {
                        schoolListResult?.setValue(data)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }

    /**
     * Calls sendFeedback with the phone number. On failure, the message is both posted to
     * stringValue and shown directly as a toast.
     */
    fun verifyPhone(phone: String?) {
        ApiClient.service?.sendFeedback(phone)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object :
                ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    objectValue.setValue(data)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message)
                    ToastUtils.show(context,message)
                }
            })
    }

    /**
     * A null body goes to ResultObserver's onEmpty. Errors are only logged and not posted, so the
     * view sees no failure. The subscription is registered with addDisposable.
     */
    fun loadOrderCounts() {
        ApiClient.service?.getOrderNum()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object :
                ResultObserver<OrderNumEntity>() {
                override fun onSuccess(data: OrderNumEntity?) {
                    if (data == null) onEmpty()
                    else {
                        orderNumResult?.setValue(data)
                    }
                }

                override fun onError(message: String?) {
                    LogUtil.e("获取订单各状态数量失败$message")
                }
            }).apply(this::addDisposable)
    }

    /**
     * On success, the whole returned entity replaces the stored UserSession user in doOnNext,
     * before it is posted to userInfoResult.
     */
    fun refreshUserInfo() {
        ApiClient.service?.getUserInfo()
            ?.doOnNext(object :
                Consumer<HttpResult<UserInfoEntity>> {
                override fun accept(entity: HttpResult<UserInfoEntity>) {
                    val userEntity = entity.data
                    if (userEntity != null) {
                        UserSession.saveUser(userEntity)
                    }
                }

            })
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object :
                ResultObserver<UserInfoEntity>() {
                override fun onSuccess(t: UserInfoEntity?) {
                    // A null user is routed to this observer's own onError, which only logs it.
                    if (t == null) onError("用户信息null") else {
                        userInfoResult?.setValue(t)
                    }
                }

                override fun onError(message: String?) {
                    LogUtil.e("获取用户信息失败>>>$message")
                }
            })
    }

    fun loadInviteInfo() {
        ApiClient.service?.getInviteInfo()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object :
                ResultObserver<InviteInfoEntity>() {
                override fun onSuccess(data: InviteInfoEntity?) {
                    if (data == null) onEmpty()
                    else {
                        inviteInfoResult?.setValue(data)
                    }
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message)
                }
            })
    }

    /**
     * Loads the invite QR code through ResultCache under a fixed key. The TypeToken describes
     * HttpResult<Map<String, String>> so that a cached copy can be parsed back into that shape.
     * ApiClient.service?.getInviteCode() may pass null to ResultCache.
     */
    fun loadInviteQrCode() {
        val cacheKey = "getInviteQRCode"
        val typeToken =
            object : TypeToken<HttpResult<Map<String, String>>>() {}
                .type
        ResultCache.loadWithCache(cacheKey, typeToken, ApiClient.service?.getInviteCode())
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    // The data is cast to a map, and its "url" entry is what gets posted. When
                    // that key is missing, null is posted.
                    val urlMap = data as Map<String?, String?>?
                    if (null == urlMap) onEmpty() else inviteUrlResult?.setValue(urlMap["url"])
                }

                override fun onError(message: String?) {
                    LogUtil.e("获取邀请二维码失败>>>$message")
                }
            })
    }

    /**
     * 淘宝登陆
     */
    fun loginWithTaobao() {
        // Opens the SDK login UI. On success, the first string argument and the session's
        // topAccessToken are handed to bindAccount with platform 1.
        val alibcLogin = AlibcLogin.getInstance()
        alibcLogin.showLogin(object : AlibcLoginCallback {
            override fun onSuccess(p0: Int, p1: String?, p2: String?) {
                val session = alibcLogin.session
                val topAccessToken = session?.topAccessToken
                // 把openid和topAccessToken交给服务端绑定淘宝账号
                bindAccount(1, p1, topAccessToken)
            }

            // Login failures post the SDK's message string to stringValue.
            override fun onFailure(p0: Int, p1: String?) {
                stringValue.setValue(p1)
            }
        })
    }

    /**
     * Null strings are sent as empty. A null result goes to onEmpty, and anything else goes to
     * wechatAuthResult.
     */
    fun requestWechatAuth(apiKey: Int, uuid: String?, code: String?, state: String?) {
        ApiClient.service?.getWechatAuthStatus(apiKey, uuid ?: "", code ?: "", state ?: "")
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object :
                    ResultObserver<WechatAuthEntity>() {
                    override fun onSuccess(data: WechatAuthEntity?) {
                        if (data == null) onEmpty() else wechatAuthResult?.setValue(data)
                    }

                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }

    /**
     * Exchanges the authorization code for a map, then takes its "openid" and "access_token"
     * entries and fetches the user profile with them. A missing key is passed on as null.
     */
    fun wechatLogin(code: String?) {
        ApiClient.service?.getWechatAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code ?: "")
                ?.flatMap(object : Function<Map<String, String>, Observable<WechatUserEntity>> {
                    override fun apply(oauth2Result: Map<String, String>): Observable<WechatUserEntity> {
                        val openid = oauth2Result["openid"]
                        val access_token = oauth2Result["access_token"]
                        return ApiClient.service?.getWechatUserInfo(openid, access_token)
                            ?: Observable.error(Throwable("未知异常错误"))
                    }
                })
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.safeSubscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(o: Any) {
                        // The item is cast back to WechatUserEntity because the observer is typed
                        // as Any.
                        handleWechatUser(o as WechatUserEntity?)
                    }

                    override fun onError(throwable: Throwable) {
                        stringValue.setValue(throwable?.message)
                    }

                    override fun onComplete() {}
                    private fun handleWechatUser(mapUser: WechatUserEntity?) {
                        // A null user is reported through this observer's onError, so it reaches
                        // stringValue like any other failure.
                        if (mapUser == null) onError(Throwable("微信用户信息获取失败")) else  {
                            wechatUserResult?.setValue(mapUser)
                        }
                    }
                })
    }

    /**
     * 请求教学视频
     * */
    fun loadTeachingVideo(type: Int) {
        // Requests getTreatyUrl for the given type and posts the entity to teachingVideoResult, or
        // calls onEmpty when it is null.
        ApiClient.service?.getTreatyUrl(type)
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object :
                ResultObserver<TeachingVideoEntity>() {
                override fun onSuccess(data: TeachingVideoEntity?) {
                    if (data == null) onEmpty() else teachingVideoResult?.setValue(data)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message)
                }
            })
    }

    /**
     * Null arguments are sent as empty strings. Any success response is posted to objectValue, and
     * failures are posted to stringValue.
     */
    fun bindAccount(platform: Int, authCode: String?, accessTokenOrState: String?) {
        ApiClient.service?.bindTaobao(platform, authCode ?: "", accessTokenOrState ?: "")
            ?.doOnNext {
                // This branch is skipped on a failed response, which leaves the stored user
                // untouched. A call from loginWithTaobao (platform 1) stores into tb_openid.
                if (it?.isSuccess == true) {
                    val user = UserSession.userInfo
                    // authCode is stored as the openid of the platform sent (4 QQ, 5 Weibo, else
                    // Taobao), and only after a successful response.
                    when (platform) {
                        4 -> user.qq_openid = authCode
                        5 -> user.wb_openid = authCode
                        else -> user.tb_openid = authCode
                    }
                    UserSession.saveUser(user)
                }
            }
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(response: Any?) {
                    objectValue.setValue(response)
                }

                override fun onError(message: String?) {
                    stringValue.setValue(message)
                }
            })
    }
}
