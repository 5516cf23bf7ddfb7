/*
 * Collects a part-time applicant's details and sends them as one application through
 * JoinViewModel. Clicks open pickers for gender, region, school and building; each picker is built
 * once, kept in a field and reused. Choosing a region loads that region's schools, and choosing a
 * school loads its buildings; when the parent choice changes, the choices below it are cleared.
 * ViewModel results arrive through the observers registered in onViewModelCreated: region data
 * opens the region picker, upload results fill the ID card slot chosen by idCardSide, and a
 * successful submit replaces this screen. Submit checks the fields in a fixed order and stops at
 * the first gap with a toast.
 */
package com.priratec.hundredmetres.ui.join

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StringUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.BaiMiApplication
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.ui.person.ActionDoneFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.fragment_join_dm.*
import java.io.File
import java.util.ArrayList

class JoinDMFragment : MVVMFragment<JoinViewModel>(), View.OnClickListener {

    /**
     * Built on the first gender click and reused after that; onBackPressedSupport dismisses it if
     * it is showing.
     */
    private var sexPicker: OptionsPickerView<String>? = null

    /**
     * Stays null until the region data has been loaded; while it is null, showDistrictPicker
     * starts a load instead of showing a picker.
     */
    private var districtPicker: OptionsPickerView<String>? = null

    /**
     * Built on the first school click that finds schools; its items are replaced from the
     * ViewModel's current list on every show.
     */
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null

    private var buildingPicker: OptionsPickerView<BuildingListEntity>? = null

    /**
     * Flipped by each read_agreement click; submit is refused while it is false.
     */
    private var agreementChecked = false

    /**
     * Chooses which ID card slot the next upload result fills: 1 is the front, 2 is the back, and
     * any other value drops the result.
     */
    private var idCardSide = 0

    /**
     * Set to picker position + 1, so the first option gives 1 and the second gives 2; it stays
     * null until chosen, which blocks submit.
     */
    private var gender: Int? = null
    /**
     * Holds province, city and district joined with hyphens; it is always set together with
     * regionCode, either by the region picker or by onEnterAnimationEnd.
     */
    private var district: String? = null
    private var regionCode: String? = null
    private var schoolId: String? = null
    private var buildingId: String? = null
    /**
     * Holds the string the upload observer received for this side; it is submitted as is.
     */
    private var idCardFrontPath: String? = null
    private var idCardBackPath: String? = null

    /**
     * Parallel lists for the three-level picker, indexed as provinces[i], cities[i][j] and
     * districts[i][j][k]; schoolIds[i][j][k] is the region code for that same district.
     * loadProvinceCityData fills them.
     */
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val districts = ArrayList<List<List<String>>>()
    private val schoolIds = ArrayList<List<List<String>>>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_dm
    }

    /**
     * Wires every clickable row to this fragment's onClick; the title bar's left button pops this
     * fragment.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        ll_select_sex.setOnClickListener(this)
        ll_select_district.setOnClickListener(this)
        ll_select_school.setOnClickListener(this)
        ll_select_building.setOnClickListener(this)
        iv_id_card_front.setOnClickListener(this)
        iv_id_card_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        read_agreement.setOnClickListener(this)
        tv_part_time_dm.setOnClickListener(this)
    }

    // 每次调用都创建新的 ViewModel
    override fun createViewModel(): JoinViewModel
        = JoinViewModel(mContext)

    /**
     * Registers one observer per ViewModel stream; each handler except the teaching-video one
     * dismisses the loading dialog that the request shown before it opened.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Fires after loadProvinceCityData has filled the lists, and builds and shows a fresh
        // region picker. Because districtPicker is then non-null, later region clicks reuse this
        // picker without reloading.
        this.observeData((viewModel as JoinViewModel?)?.getObjectData(), object : ValueListener<Any> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()

                // 显示选择地区框
                districtPicker = OptionsPickerView(mContext)
                districtPicker?.setPicker(provinces, cities, districts, true)
                districtPicker?.setCyclic(false, false, false)
                districtPicker?.setCancelable(false)
                districtPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        optionsPosition: Int,
                        optionsOptions1: Int,
                        optionsOptions2: Int
                    ) {
                        val p = provinces[optionsPosition]
                        val c = cities[optionsPosition][optionsOptions1]
                        val d = districts[optionsPosition][optionsOptions1][optionsOptions2]
                        // Reads the region code at the same three indices as the district name, so
                        // the four lists must stay aligned.
                        val sid = schoolIds[optionsPosition][optionsOptions1][optionsOptions2]

                        // Picking the region that is already selected changes nothing, so the
                        // school and building stay. A different region code clears both, because
                        // they belonged to the old region, and then loads the new region's
                        // schools.
                        if (regionCode != sid) {
                            tv_select_school.text = ""
                            tv_select_building.text = ""
                            schoolId = null
                            buildingId = null

                            district = "$p-$c-$d"
                            regionCode = sid
                            tv_select_district.text =
                                String.format("%1\$s %2\$s %3\$s", p, c, d)

                            (viewModel as JoinViewModel?)?.loadSchoolList(sid)
                        }
                    }
                })
                districtPicker?.show()
            }
        })

        // Receives the result of uploadPhoto. The string is shown in the chosen slot through
        // loadImage with the matching placeholder drawable, and it is kept as the path sent on
        // submit.
        this.observeData((viewModel as JoinViewModel?)?.getStringData(), object : ValueListener<String> {
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                // idCardSide is read when the result arrives, not when the upload started.
                when (idCardSide) {
                    1 -> {
                        ToastUtils.loadImage(
                            mContext,
                            iv_id_card_front,
                            value,
                            R.drawable.btn_id_card_front, 8
                        )
                        idCardFrontPath = value
                    }
                    2 -> {
                        ToastUtils.loadImage(
                            mContext,
                            iv_id_card_back,
                            value,
                            R.drawable.btn_id_card_back,
                            8
                        )
                        idCardBackPath = value
                    }
                    else -> {
                    }
                }
            }
        })

        // Opens the returned page in a WebViewFragment only when the url is non-null; otherwise
        // the click has no visible effect.
        this.observeData((viewModel as JoinViewModel?)?.getTeachingVideoData(), object : ValueListener<TeachingVideoEntity> {
            override fun accept(value: TeachingVideoEntity?) {
                if (value?.url != null) {
                    val args = Bundle()
                    args.putString("url", value.url)
                    start(WebViewFragment.newInstance(args))
                }
            }
        })
        // Runs after a successful submit. startWithPop replaces this form with ActionDoneFragment
        // and passes action_type 1, so going back does not return to the filled form.
        this.observeData((viewModel as JoinViewModel?)?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()
                val bundle = Bundle()
                bundle.putInt("action_type", 1)
                val fragment = ActionDoneFragment.newInstance(bundle)
                startWithPop(fragment)
            }
        })
        // Shows any message the ViewModel posts on this stream as a toast, after closing the
        // loading dialog.
        this.observeData((viewModel as JoinViewModel?)?.stringValue, object : ValueListener<String> {
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, value)
            }
        })
    }

    /**
     * Reuses a picker that was already built. Otherwise it empties the name lists so a new load
     * does not append to old entries, then asks the ViewModel to fill the lists; the getObjectData
     * observer shows the picker when they are ready.
     */
    private fun showDistrictPicker() {
        if (districtPicker != null) {
            districtPicker?.show()
        } else {
            provinces.clear()
            cities.clear()
            districts.clear()

            mActivity.showLoading()
            (viewModel as JoinViewModel?)?.loadProvinceCityData(provinces, cities, districts, schoolIds)
        }
    }

    /**
     * Prefills the region from the application only when all four values are non-null, and loads
     * that region's schools without opening the picker. If any value is missing, the user must
     * pick a region by hand.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // 应用中已有地区信息时直接显示
        val a = BaiMiApplication.instance?.province
        val b = BaiMiApplication.instance?.city
        val c = BaiMiApplication.instance?.district
        val d = BaiMiApplication.instance?.adCode

        if (a != null && b != null && c != null && d != null) {
            district = "$a-$b-$c"
            regionCode = d
            tv_select_district.text =
                String.format("%1\$s %2\$s %3\$s", a, b, c)
            (viewModel as JoinViewModel?)?.loadSchoolList(d)
        }
    }

    /**
     * Offers camera or album. Each choice asks for its permission first: when granted it starts
     * the camera or the album, and when denied it shows a dialog whose positive button opens the
     * app's permission settings. The sheet cannot be cancelled by back or by touching outside it.
     */
    private fun showPhotoChooser() {
        ActionSheetDialog(mContext).builder()
            .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(which: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                startCamera()
                            }

                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                ConfirmDialogBuilder(mContext)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_camera_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        }
                                    })
                                    .show()
                            }
                        })
                }
            })
            .addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(which: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                startAlbum()
                            }

                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                ConfirmDialogBuilder(mContext)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        }
                                    })
                                    .show()
                            }
                        })
                }
            })
            .setCancelable(false)
            .setCanceledOnTouchOutside(false).show()
    }

    /**
     * Request code 2 uploads cameraFile, but only if that file exists on disk. Code 3 uploads the
     * first Album in the select_result extra; a missing or empty list does nothing. Both paths
     * show loading, and the string observer closes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> { // 相机
                cameraFile?.let {
                    if (it.exists()) {
                        LogUtil.d("相机拍摄图片路径>>>" + it.absolutePath)
                        mActivity.showLoading()
                        (viewModel as JoinViewModel?)?.uploadPhoto(it, "2")
                    }
                }

            }
            3 -> { // 相册
                data?.let {
                    val selectResult = data.getParcelableArrayListExtra<Album>("select_result")
                    selectResult?.let { list ->
                        if (list.isNotEmpty()) {
                            val path = list[0].path
                            LogUtil.d("选择的相册路径>>>$path")
                            mActivity.showLoading()
                            (viewModel as JoinViewModel?)?.uploadPhoto(File(path), "2")
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Back first closes whichever picker is open, checked in the order sex, district, school,
     * building. Only when none is showing does the default back handling run.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (sexPicker != null && sexPicker!!.isShowing()) {
            sexPicker?.dismiss()
            true
        } else if (districtPicker != null && districtPicker!!.isShowing()) {
            districtPicker?.dismiss()
            true
        } else if (schoolPicker != null && schoolPicker!!.isShowing()) {
            schoolPicker?.dismiss()
            true
        } else if (buildingPicker != null && buildingPicker!!.isShowing()) {
            buildingPicker?.dismiss()
            true
        } else super.onBackPressedSupport()
    }

    /**
     * Dispatches by view id; each branch handles one row, image, toggle or button.
     */
    override fun onClick(v: View) {
        var schools: List<SchoolListEntity>? = null
        var buildings: List<BuildingListEntity>? = null
        when (v.id) {
            // 性别
            R.id.ll_select_sex -> {
                if (sexPicker == null) {
                    val sexes = ArrayList<String>()
                    sexes.add("男")
                    sexes.add("女")

                    sexPicker = OptionsPickerView(mContext)
                    sexPicker?.setPicker(sexes)
                    sexPicker?.setCyclic(false)
                    sexPicker?.setCancelable(false)
                    sexPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(
                            optionsPosition: Int,
                            optionsOptions1: Int,
                            optionsOptions2: Int
                        ) {
                            val text = sexes[optionsPosition]
                            tv_select_sex.text =
                                text
                            // For example, picking the second entry (position 1) stores gender 2.
                            this@JoinDMFragment.gender = (optionsPosition + 1)
                        }
                    })
                }
                sexPicker?.show()
            }

            // 地区
            R.id.ll_select_district -> {
                showDistrictPicker()
            }

            // 学校
            R.id.ll_select_school -> {
                // Reads the current value of the school list LiveData; while the load has not
                // finished, or when the list is empty, only a toast is shown.
                schools = (viewModel as JoinViewModel?)?.getSchoolListData()?.value
                if (schools == null || schools.isEmpty()) {
                    ToastUtils.show(mContext, "所选区域暂无学校入驻")
                } else {
                    // 显示所选区域的学校
                    if (schoolPicker == null) {
                        schoolPicker = OptionsPickerView(mContext)
                        schoolPicker?.setCyclic(false)
                        schoolPicker?.setCancelable(false)
                        schoolPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                            override fun onOptionsSelect(
                                optionsPosition: Int,
                                optionsOptions1: Int,
                                optionsOptions2: Int
                            ) {
                                // Takes the entity from the picker's own items, so it matches the
                                // list set at the last show.
                                val entity = schoolPicker?.getItems()?.get(optionsPosition)
                                tv_select_school.text =
                                    entity?.school_name

                                // A different school leaves the old building invalid, so the
                                // building is cleared and the new school's buildings are loaded;
                                // picking the same school keeps the building.
                                if (schoolId != entity?.id) {
                                    // 换了一所学校, 重置工作楼栋
                                    tv_select_building.text =
                                        ""
                                    buildingId = null
                                    schoolId = entity?.id
                                    (viewModel as JoinViewModel?)?.loadBuildingList(schoolId)
                                }
                            }
                        })
                    }
                    // Sets the items on every show so the list follows the latest region.
                    schoolPicker?.setPicker(schools)
                    schoolPicker?.show()
                }
            }

            // 工作楼栋
            R.id.ll_select_building -> {
                // Reads the latest building list in the same way as the schools, with its own
                // toast when the list is empty.
                buildings = (viewModel as JoinViewModel?)?.getBuildingListData()?.value
                if (buildings == null || buildings.isEmpty()) {
                    ToastUtils.show(mContext, "所选学校暂无宿舍楼")
                } else {
                    // 显示所选学校的工作楼栋
                    if (buildingPicker == null) {
                        buildingPicker = OptionsPickerView(mContext)
                        buildingPicker?.setCyclic(false)
                        buildingPicker?.setCancelable(false)
                        buildingPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                            override fun onOptionsSelect(
                                optionsPosition: Int,
                                optionsOptions1: Int,
                                optionsOptions2: Int
                            ) {
                                // buildingId is taken from the selected entity; submit does not
                                // require it, so it may still be null when the form is sent.
                                val entity = buildingPicker?.getItems()?.get(optionsPosition)
                                tv_select_building.text =
                                    entity?.house_name
                                buildingId = entity?.id
                            }
                        })
                    }
                    buildingPicker?.setPicker(buildings)
                    buildingPicker?.show()
                }
            }

            // 上传正面照
            R.id.iv_id_card_front -> {
                // The sheet only opens here, so idCardSide is set before any upload result for
                // this click can arrive.
                showPhotoChooser()
                idCardSide = 1
            }

            // 上传反面照
            R.id.iv_id_card_back -> {
                showPhotoChooser()
                idCardSide = 2
            }

            R.id.read_agreement -> {
                if (!agreementChecked) {
                    read_agreement.background =
                        activity!!.resources.getDrawable(R.drawable.select)
                } else {
                    read_agreement.background =
                        activity!!.resources.getDrawable(R.drawable.no_select)
                }
                // The background is set from the old value before the flip: unchecked switches to
                // the select drawable and becomes true.
                agreementChecked = !agreementChecked
            }

            // 提交兼职资料
            R.id.btn_submit -> {
                // Checks run in this order and return at the first failure, so only one toast
                // appears per tap. buildingId is not checked.
                if (agreementChecked) {
                    val realName = et_user_name.text.toString()
                        .trim()
                    val idNo = et_id_card.text.toString()
                        .trim()
                    val phone = et_user_phone.text.toString()
                        .trim()
                    val zhifubao = et_user_alipay.text.toString()
                        .trim()
                    if (realName.isEmpty()) {
                        ToastUtils.show(mContext, "请输入真实姓名")
                        return
                    }
                    if (gender == null) {
                        ToastUtils.show(mContext, "请选择性别")
                        return
                    }
                    if (idNo.isEmpty()) {
                        ToastUtils.show(mContext, "请输入身份证号码")
                        return
                    }
                    if (phone.isEmpty()) {
                        ToastUtils.show(mContext, "请输入申请人手机号码")
                        return
                    }
                    if (zhifubao.isEmpty()) {
                        ToastUtils.show(mContext, "请输入申请人支付宝账号")
                        return
                    }
                    // The Alipay account is accepted only if it passes the email check or the
                    // mobile check.
                    if (!StringUtils.isEmail(zhifubao) && !StringUtils.isMobile(zhifubao)) {
                        ToastUtils.show(mContext, "支付宝账号只能为邮箱或手机号")
                        return
                    }
                    // district and regionCode are always set together in this class, so this check
                    // also covers the region code.
                    if (district == null) {
                        ToastUtils.show(mContext, "请选择所在地区")
                        return
                    }
                    if (schoolId == null) {
                        ToastUtils.show(mContext, "请选择工作地点")
                        return
                    }
                    if (idCardFrontPath == null) {
                        ToastUtils.show(mContext, "请上传身份证正面照片")
                        return
                    }
                    if (idCardBackPath == null) {
                        ToastUtils.show(mContext, "请上传身份证反面照片")
                        return
                    }

                    // The loading dialog opened here is closed by the objectValue or stringValue
                    // observer.
                    mActivity.showLoading()
                    (viewModel as JoinViewModel?)?.submitApplication(
                        realName, gender, idNo, phone, zhifubao,
                        district, regionCode, schoolId, buildingId, idCardFrontPath, idCardBackPath
                    )
                } else {
                    // Without agreement, no field is checked.
                    ToastUtils.show(activity, "请确认知晓同意协议")
                }
            }

            // 兼职讲解视频
            R.id.tv_part_time_dm -> {
                (viewModel as JoinViewModel?)?.loadTeachingVideo(1)
            }
        }
    }
}
