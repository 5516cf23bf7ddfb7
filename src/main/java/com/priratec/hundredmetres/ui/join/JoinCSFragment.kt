/*
 * Runs a station-join application form: the user picks a province-city-district, ticks the schools
 * served there, uploads an ID front image, an ID back image and a business licence image, fills in
 * text fields and submits through JoinViewModel. initView wires the click listeners and reads the
 * business type. onEnterAnimationEnd then either locks the identity fields and loads the saved
 * station info (type 1) or prefills the district from BaiMiApplication and loads its schools.
 * onViewModelCreated registers observers that turn each ViewModel result into UI changes, so click
 * handlers write shared fields such as photoType and areaCode, and the observers read them back.
 */
package com.priratec.hundredmetres.ui.join

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StringUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.BaiMiApplication
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.adapter.SchoolListAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.StationInfoEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.ui.person.ActionDoneFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import java.io.File

/**
 * 描述：驿站入驻申请
 */
class JoinCSFragment : MVVMFragment<JoinViewModel>(), View.OnClickListener {
    /**
     * Read from the "business_type" argument; 1 means a repeat application that only resends
     * school ids, and any other value takes the full form path.
     */
    private var businessType: Int = 0
    /**
     * Built the first time area data arrives; after that loadAreaData only shows it again, and
     * onBackPressedSupport closes it while it is showing.
     */
    private var pickerView: OptionsPickerView<String>? = null
    private var agreementChecked: Boolean = false//是否同意协议
    /**
     * Set when an image slot is tapped and read by the string-data observer to decide which slot
     * the uploaded URL fills; while it is still 0, an upload result only dismisses loading.
     */
    private var photoType: Int = 0//图片类型：1身份证正面;2身份证反面;3营业执照
    private var schoolAdapter: SchoolListAdapter? = null
    /**
     * Holds the three names joined by '-', e.g. "Guangdong-Guangzhou-Tianhe"; the full-form submit
     * treats null here as "no district chosen".
     */
    private var districtCode: String? = null //三级地区名称，如：广东-广州-天河
    private var areaCode: String? = null   //地区code,如：440106
    /**
     * Rebuilt from the ticked entries of selectedSchools on every submit tap, so earlier values
     * never reach the ViewModel.
     */
    private var schoolIds: String?  = null //学校Ids，如 1,3,5
    private var idCardFrontUrl: String? = null         //身份证正面
    private var idCardBackUrl: String? = null         //身份证反面
    private var businessLicenseUrl: String? = null    //营业执照
    /**
     * provinces, cities, districts and areaCodes are parallel: index [p] in provinces, [p][c] in
     * cities and [p][c][d] in districts and areaCodes describe the same place.
     * JoinViewModel.loadProvinceCityData fills them.
     */
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val districts = ArrayList<List<List<String>>>()
    private val areaCodes = ArrayList<List<List<String>>>()
    /**
     * Holds every school of the current district, not only the ticked ones; the choice lives in
     * each entity's isSelected flag. The adapter is built on this same list instance, so refilling
     * it changes the shown rows.
     */
    private val selectedSchools = ArrayList<SchoolListEntity>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_join_cs
    }

    override //创建 ViewModel
    fun createViewModel(): JoinViewModel? {
        return JoinViewModel(context)
    }


    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // arguments!! throws if the fragment was created without a bundle; newInstance always sets
        // one, and a missing key reads as 0.
        businessType = arguments!!.getInt("business_type")

        requireView().findViewById<LinearLayout>(R.id.ll_select_district).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_id_card_front).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_id_card_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_business_license).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.read_agreement).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_part_time_cs).setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // On a repeat application the identity, contact, address, name and image views are
        // disabled, so only the school ticks can change; the station-info observer fills them in.
        if (businessType == 1) {//驿站二次入驻
            requireView().findViewById<EditText>(R.id.et_user_name).isEnabled = false //真实姓名
            requireView().findViewById<EditText>(R.id.et_id_card).isEnabled = false//身份证号码
            requireView().findViewById<EditText>(R.id.et_user_phone).isEnabled = false //手机号码
            requireView().findViewById<EditText>(R.id.et_user_alipay).isEnabled = false //支付宝账号
            requireView().findViewById<EditText>(R.id.et_cs_address).isEnabled = false //驿站详细地址
            requireView().findViewById<EditText>(R.id.et_cs_name).isEnabled = false //驿站名称
            requireView().findViewById<ImageView>(R.id.iv_id_card_front).isEnabled = false //身份证正面
            requireView().findViewById<ImageView>(R.id.iv_id_card_back).isEnabled = false//身份证反面
            requireView().findViewById<ImageView>(R.id.iv_business_license).isEnabled = false //营业执照
            viewModel?.loadStationInfo()
        } else {
            // Prefill happens only when all four app-level location values are non-null; otherwise
            // districtCode and areaCode stay null and the school list is requested with a null
            // code.
            val province = BaiMiApplication.instance?.province
            val city = BaiMiApplication.instance?.city
            val district = BaiMiApplication.instance?.district
            val code = BaiMiApplication.instance?.adCode
            if (province != null && city != null && district != null && code != null) {
                districtCode = "$province-$city-$district"
                areaCode = code
                requireView().findViewById<TextView>(R.id.tv_select_district).text = String.format("%1\$s %2\$s %3\$s", province, city, district)
            }
            viewModel?.loadSchoolList(areaCode)
        }
    }


    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Fires once loadProvinceCityData has filled the parallel lists. It dismisses the loading
        // shown by loadAreaData and builds a non-cyclic, non-cancelable picker over those lists.
        observeData(viewModel?.getObjectData(), object : ValueListener<Any> {
            override fun accept(data: Any?) {
                mActivity.dismissLoading()
                pickerView = OptionsPickerView<String>(context)
                pickerView?.setPicker(provinces, cities, districts, true)
                pickerView?.setCyclic(false, false, false)
                pickerView?.setCancelable(false)
                pickerView?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    // The three indexes address the parallel lists directly, e.g. (0, 1, 2) gives
                    // provinces[0], cities[0][1], districts[0][1][2] and areaCodes[0][1][2].
                    override fun onOptionsSelect(pProIndex: Int, pCityIndex: Int, pDistrictIndex: Int) {
                        val province = provinces[pProIndex]
                        val city = cities[pProIndex][pCityIndex]
                        val district = districts[pProIndex][pCityIndex][pDistrictIndex]
                        val selectedCode = areaCodes[pProIndex][pCityIndex][pDistrictIndex]
                        // Picking the district already in use keeps the current schools and ticks;
                        // a different code empties the adapter, resets schoolIds, stores the new
                        // names and code, and reloads schools for it.
                        if (areaCode != selectedCode) {
                            schoolAdapter?.clear()
                            schoolIds = null
                            districtCode = "$province-$city-$district"
                            areaCode = selectedCode
                            requireView().findViewById<TextView>(R.id.tv_select_district).text = String.format("%1\$s %2\$s %3\$s", province, city, district)
                            viewModel?.loadSchoolList(selectedCode)
                        }
                    }
                })
                pickerView?.show()
            }
        })

        observeData(viewModel?.getSchoolListData(), object : ValueListener<List<SchoolListEntity>> {
            override fun accept(data: List<SchoolListEntity>?) {
                // Clears the list first, so the previous district's schools and ticks are dropped;
                // a null or empty result leaves the list empty.
                selectedSchools.clear()
                selectedSchools.addAllIfNotEmpty(data)
                showSchools(selectedSchools)
            }
        })

        observeData(viewModel?.getStringData(), object : ValueListener<String> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                // photoType decides which image view shows the uploaded URL and which field stores
                // it; the stored URL is what the full-form submit checks to see that an image was
                // uploaded.
                when (photoType) {
                    1 -> {//身份证正面
                        ToastUtils.loadImage(
                                context,
                                requireView().findViewById<ImageView>(R.id.iv_id_card_front),
                                data,
                                R.drawable.btn_id_card_front,
                                8)
                        idCardFrontUrl = data
                    }
                    2 -> {//身份证反面
                        ToastUtils.loadImage(
                                context,
                                requireView().findViewById<ImageView>(R.id.iv_id_card_back),
                                data,
                                R.drawable.btn_id_card_back,
                                8)
                        idCardBackUrl = data
                    }
                    3 -> {//营业执照
                        ToastUtils.loadImage(
                                context,
                                requireView().findViewById<ImageView>(R.id.iv_business_license),
                                data,
                                R.drawable.btn_business_license,
                                8)
                        businessLicenseUrl = data
                    }
                }
            }
        })

        // Used only on the repeat path. data!! throws on a null result. The area string is split
        // on '-': "A-B-C" shows as "A B C", while "A-B" or an area with no dash shows unchanged.
        // districtCode, areaCode and the upload URL fields are not set here; the repeat submit
        // checks none of them.
        observeData(viewModel?.getStationInfoData(), object : ValueListener<StationInfoEntity> {
            override fun accept(data: StationInfoEntity?) {
                requireView().findViewById<EditText>(R.id.et_user_name).setText(data!!.realname)//真实姓名
                requireView().findViewById<EditText>(R.id.et_id_card).setText(data.idcard)//身份证号码
                requireView().findViewById<EditText>(R.id.et_user_phone).setText(data.phone) //手机号码
                requireView().findViewById<EditText>(R.id.et_user_alipay).setText(data.alipay)//支付宝账号
                requireView().findViewById<EditText>(R.id.et_cs_address).setText(data.area_detail) //驿站详细地址
                requireView().findViewById<EditText>(R.id.et_cs_name).setText(data.station_name)  //驿站名称
                val areaNames = data.area?.split("-")
                if (areaNames == null || areaNames.size < 3) {
                    requireView().findViewById<TextView>(R.id.tv_select_district).text = data.area
                } else {
                    requireView().findViewById<TextView>(R.id.tv_select_district).text = String.format("%1\$s %2\$s %3\$s", areaNames[0], areaNames[1], areaNames[2])
                }
                viewModel?.loadSchoolList(data.area_code)

                ToastUtils.loadImage(context, requireView().findViewById<ImageView>(R.id.iv_id_card_front), data.front_idcard, R.drawable.btn_id_card_front, 8)
                ToastUtils.loadImage(context, requireView().findViewById<ImageView>(R.id.iv_id_card_back), data.back_idcard, R.drawable.btn_id_card_back, 8)
                ToastUtils.loadImage(context, requireView().findViewById<ImageView>(R.id.iv_business_license), data.business_license, R.drawable.btn_business_license, 8)
            }
        })

        observeData(viewModel?.getTeachingVideoData(), object : ValueListener<TeachingVideoEntity> {
            override fun accept(data: TeachingVideoEntity?) {
                // The web page opens only when the returned URL is non-null; otherwise nothing
                // visible happens.
                if (data?.url != null) {
                    val bundle = Bundle()
                    bundle.putString("url", data.url)
                    start(WebViewFragment.newInstance(bundle))
                }
            }
        })

        // Success of either submit call: it opens ActionDoneFragment with action_type 1 through
        // startWithPop, so this form is removed and back does not return to it.
        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(data: Any?) {
                mActivity.dismissLoading()
                val bundle = Bundle()
                bundle.putInt("action_type", 1)
                startWithPop(ActionDoneFragment.newInstance(bundle))
            }
        })

        // Message results, such as errors, end the loading state and are shown as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, data)
            }
        })
    }

    //显示学校列表
    private fun showSchools(schools: ArrayList<SchoolListEntity>) {
        // The adapter is created once, over the selectedSchools instance. Later calls receive that
        // same list, so a notify is enough to redraw it.
        if (schoolAdapter == null) {
            schoolAdapter = SchoolListAdapter(
                    context,
                    schools,
                    R.layout.list_item_select_school)
            requireView().findViewById<RecyclerView>(R.id.rv_select_school).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv_select_school).adapter = schoolAdapter

            schoolAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val school = schoolAdapter?.getItem(position)
                    if (school != null) {
                        // Only flips the entity flag and redraws; the submit handler reads these
                        // flags to build the id string.
                        school.isSelected = !school.isSelected
                    }
                    schoolAdapter?.notifyDataSetChanged()
                }
            })
        } else {
            schoolAdapter?.notifyDataSetChanged()
        }
    }

    //加载地区数据
    private fun loadAreaData() {
        // An existing picker is reused as is. Otherwise provinces, cities and districts are
        // cleared before the reload, and the object-data observer dismisses the loading shown
        // here.
        hideSoftInput()
        if (pickerView != null) {
            pickerView?.show()
        } else {
            provinces.clear()
            cities.clear()
            districts.clear()
            mActivity.showLoading()
            viewModel?.loadProvinceCityData(provinces, cities, districts, areaCodes)
        }
    }

    //选择图片来源
    private fun showImageSourceDialog() {
        // Offers two sources in a sheet that back or an outside touch cannot cancel. Each choice
        // first requests a permission (camera, or the storage group) and calls startCamera or
        // startAlbum when it is granted. A denial shows a dialog whose positive button opens the
        // app's permission settings.
        val builder = ActionSheetDialog(context)
        builder.builder()
                .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        //申请拍照权限
                        XXPermissions.with(mActivity)
                                .permission(Manifest.permission.CAMERA)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, quickRequest: Boolean) {
                                        startCamera()
                                    }

                                    override fun noPermission(denied: List<String>, quickRequest: Boolean) {
                                        ConfirmDialogBuilder(context).builder().setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_camera_hint)).setNegativeButton(getString(R.string.cancel), null).setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        //跳转到应用设置界面
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                }).show()
                                    }
                                })
                    }
                })
                .addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        //申请获取SD卡权限
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, quickRequest: Boolean) {
                                        startAlbum()
                                    }

                                    override fun noPermission(denied: List<String>, quickRequest: Boolean) {
                                        ConfirmDialogBuilder(context).builder().setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        //跳转到应用设置界面
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                }).show()
                                    }
                                })
                    }
                }).setCancelable(false).setCanceledOnTouchOutside(false).show()
    }

    /**
     * While the picker is open, back only closes it and consumes the event.
     */
    override fun onBackPressedSupport(): Boolean {
        if (pickerView != null && pickerView!!.isShowing()) {
            pickerView?.dismiss()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 handles a camera capture and 3 an album pick. Both upload with "2", and
        // the string-data observer then places the result using the current photoType.
        when (requestCode) {
            2 ->                 //相机拍照返回
                if (cameraFile != null && cameraFile.exists()) {
                    LogUtil.i("相机拍摄图片路径>>>" + cameraFile.getAbsolutePath())
                    mActivity.showLoading()
                    viewModel?.uploadPhoto(cameraFile, "2")
                }
            3 ->                 //相册选择返回
                if (data != null) {
                    val result = data.getParcelableArrayListExtra<Album>("select_result")
                    // Only the first selected Album is uploaded; a null or empty "select_result"
                    // list does nothing.
                    if (result != null && !result.isEmpty()) {
                        val picPath = result[0].path
                        LogUtil.i("选择的相册路径>>>$picPath")
                        mActivity.showLoading()
                        viewModel?.uploadPhoto(File(picPath), "2")
                    }
                }
            else -> {
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_district//选择驿站地点
            -> loadAreaData()
            R.id.iv_id_card_front//身份证正面
            -> {
                // photoType is set after the sheet is shown. The sheet does not block, so the
                // value is in place before any image result comes back.
                showImageSourceDialog()
                photoType = 1
            }
            R.id.iv_id_card_back//身份证反面
            -> {
                showImageSourceDialog()
                photoType = 2
            }
            R.id.iv_business_license//营业执照
            -> {
                showImageSourceDialog()
                photoType = 3
            }
            R.id.btn_submit//提交
            -> {
                // The agreement tick is checked before any field, on both the repeat and full
                // paths.
                if (!agreementChecked) {
                    ToastUtils.show(activity, "请确认知晓同意协议")
                    return
                }
                // Joins the ids of ticked schools with commas, e.g. ticked ids 1, 3 and 5 give
                // "1,3,5"; with none ticked the result is the empty string, which both paths
                // reject.
                val schoolSiteBuilder = StringBuilder()
                for (entity in selectedSchools) {
                    if (!entity.isSelected) continue
                    if (schoolSiteBuilder.toString().isEmpty()) {
                        schoolSiteBuilder.append(entity.id)
                    } else {
                        schoolSiteBuilder.append(",").append(entity.id)
                    }
                }
                schoolIds = schoolSiteBuilder.toString()

                // The repeat path skips every text and image check and sends only the school ids
                // through loadItem.
                if (businessType == 1) {//二次入驻 直接提交
                    if (schoolIds.isNullOrEmpty()) {
                        ToastUtils.show(context, "请选择驿站服务的学校")
                        return
                    }
                    mActivity.showLoading()
                    viewModel?.loadItem(schoolIds)
                    return
                }

                val realName = requireView().findViewById<EditText>(R.id.et_user_name).text.toString().trim()//真实姓名
                val idCardNo = requireView().findViewById<EditText>(R.id.et_id_card).text.toString().trim()//身份证号码
                val phoneNo = requireView().findViewById<EditText>(R.id.et_user_phone).text.toString().trim() //手机号码
                val csAlipay = requireView().findViewById<EditText>(R.id.et_user_alipay).text.toString().trim()//支付宝账号
                val csAddress = requireView().findViewById<EditText>(R.id.et_cs_address).text.toString().trim() //驿站详细地址
                val csName = requireView().findViewById<EditText>(R.id.et_cs_name).text.toString().trim()  //驿站名称
                // Checks run in a fixed order (name, ID number, phone, Alipay, district, address,
                // station name, schools, three images). The first failure shows a toast and
                // returns, so only one problem is reported per tap.
                if (realName.isEmpty()) {
                    ToastUtils.show(context, "请输入真实姓名")
                    return
                }
                if (idCardNo.isEmpty()) {
                    ToastUtils.show(context, "请输入身份证号码")
                    return
                }
                if (phoneNo.isEmpty()) {
                    ToastUtils.show(context, "请输入申请人手机号码")
                    return
                }
                if (csAlipay.isEmpty()) {
                    ToastUtils.show(context, "请输入申请人支付宝账号")
                    return
                }
                // The Alipay account must pass StringUtils.isEmail or StringUtils.isMobile;
                // passing either one is enough.
                if (!(StringUtils.isEmail(csAlipay) || StringUtils.isMobile(csAlipay))) {
                    ToastUtils.show(context, "支付宝账号只能为邮箱或手机号")
                    return
                }
                if (districtCode == null) {
                    ToastUtils.show(context, "请选择驿站地点")
                    return
                }
                if (csAddress.isEmpty()) {
                    ToastUtils.show(context, "请输入驿站详细地址")
                    return
                }
                if (csName.isEmpty()) {
                    ToastUtils.show(context, "请输入驿站名称")
                    return
                }
                if (schoolIds.isNullOrEmpty()) {
                    ToastUtils.show(context, "请选择驿站服务的学校")
                    return
                }
                if (idCardFrontUrl == null) {
                    ToastUtils.show(context, "请上传身份证正面照片")
                    return
                }
                if (idCardBackUrl == null) {
                    ToastUtils.show(context, "请上传身份证反面照片")
                    return
                }
                if (businessLicenseUrl == null) {
                    ToastUtils.show(context, "请上传营业执照")
                    return
                }
                // The objectValue observer dismisses this loading on success, and the stringValue
                // observer dismisses it when a message comes back.
                mActivity.showLoading()
                viewModel?.submitFullRegistration(
                        realName,
                        idCardNo,
                        phoneNo,
                        csAlipay,
                        districtCode,
                        areaCode,
                        csAddress,
                        csName,
                        schoolIds,
                        idCardFrontUrl,
                        idCardBackUrl,
                        businessLicenseUrl)
            }
            R.id.read_agreement//协议勾选
            -> {
                // The icon is switched from the current state before the flag flips: an unticked
                // box shows the select drawable and a ticked box shows no_select.
                if (!agreementChecked) {
                    requireView().findViewById<ImageView>(R.id.read_agreement).background = activity!!.resources.getDrawable(R.drawable.select)
                } else {
                    requireView().findViewById<ImageView>(R.id.read_agreement).background = activity!!.resources.getDrawable(R.drawable.no_select)
                }
                agreementChecked = !agreementChecked
            }
            // The argument 2 is passed through to loadTeachingVideo, and the teaching-video
            // observer opens the returned URL.
            R.id.tv_part_time_cs//成为兼职驿站获取教学视频地址
            -> viewModel?.loadTeachingVideo(2)
            else -> {
            }
        }
    }

    companion object {
        /**
         * The caller supplies "business_type" in args; if the key is missing, the fragment reads 0
         * and uses the full form path.
         */
        fun newInstance(args: Bundle): JoinCSFragment {
            val fragment = JoinCSFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
