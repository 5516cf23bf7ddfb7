/*
 * Collects an application form (applicant name, ID number, phone, alipay account, area, school and
 * two ID-card photos) and submits it through JoinViewModel. Taps on the form rows open pickers or
 * an image-source sheet, and results come back through the observers registered in
 * onViewModelCreated. The fragment's own area lists are handed to loadProvinceCityData and read
 * back by the district picker once object data arrives. Photo uploads report a URL to the
 * string-data observer, which files it as front or back according to pendingImageType. Submit
 * checks every field in a fixed order and stops at the first one that fails.
 */
package com.priratec.hundredmetres.ui.join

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
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.ui.person.ActionDoneFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.fragment_join_tam.*
import java.io.File
import java.util.ArrayList

/**
 * Implementing View.OnClickListener lets the single onClick below handle all seven form views by
 * their id.
 */
class JoinTAMFragment : MVVMFragment<JoinViewModel>(), View.OnClickListener {
    /**
     * Built once, on the first delivery of area data; later taps on the area row reuse it instead
     * of reloading.
     */
    private var districtPicker: OptionsPickerView<String>? = null
    /**
     * Created on the first school-row tap that finds a non-empty list; its items are replaced on
     * every later tap.
     */
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null

    /**
     * Joined with hyphens as province-city-district, for example "P-C-D"; submit requires it to be
     * non-null.
     */
    private var districtName: String? = null
    /**
     * Compared against a new picker choice so that reselecting the same area does not clear the
     * school or reload the school list.
     */
    private var areaId: String? = null
    private var schoolId: String? = null
    /**
     * Filled only by the string-data observer after an upload; both URLs must be non-null before
     * submit goes ahead.
     */
    private var frontIdCardUrl: String? = null
    private var backIdCardUrl: String? = null

    /**
     * Flipped by each tap on read_agreement; submit refuses to run while it is false.
     */
    private var agreementRead: Boolean = false

    /** 1: 正面, 2: 反面 */
    private var pendingImageType: Int = 0

    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val counties = ArrayList<List<List<String>>>()
    /**
     * These four lists run in parallel and are indexed by the picker options: provinces[i],
     * cities[i][j], counties[i][j][k], and schools[i][j][k], which is read as the area id for that
     * county.
     */
    private val schools = ArrayList<List<List<String>>>()

    /**
     * 加载区域
     */
    private fun loadDistricts() {
        // A second or later tap only shows the existing picker, with no network call.
        if (districtPicker != null) {
            districtPicker!!.show()
        } else {
            // The province, city and county lists are emptied so the view model refills them from
            // scratch.
            provinces.clear()
            cities.clear()
            counties.clear()

            // This loading indicator is dismissed by the object-data observer.
            mActivity.showLoading()
            viewModel?.loadProvinceCityData(provinces, cities, counties, schools)
        }
    }

    /**
     * 显示图片来源选择对话框
     */
    private fun showImageSourceDialog() {
        // Each of the two sheet items first requests its permission. A grant goes to startCamera
        // or startAlbum, and a denial shows a confirm dialog offering to open the app's permission
        // settings. Back press and outside touches cannot close the sheet.
        ActionSheetDialog(context).builder()
                .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(position: Int) {
                        // The camera item asks only for CAMERA, while the album item below asks
                        // for the whole storage group.
                        XXPermissions.with(mActivity).permission(Permission.CAMERA)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        startCamera()
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        val dialogBuilder = ConfirmDialogBuilder(context)
                                        dialogBuilder.builder().setTitle("温馨提示").setMessage(getString(R.string.apply_permission_camera_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        //跳转到应用详情界面
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                }).show()
                                    }
                                })
                    }
                })
                .addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(position: Int) {
                        XXPermissions.with(mActivity).permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        startAlbum()
                                    }

                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        val dialogBuilder = ConfirmDialogBuilder(context)
                                        dialogBuilder.builder().setTitle("温馨提示").setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        //跳转到应用详情界面
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                }).show()
                                    }
                                })
                    }
                }).setCancelable(false).setCanceledOnTouchOutside(false).show()
    }

    /**
     * Request code 3 reads the album result and code 2 reads cameraFile, and both upload with type
     * "2". Any other code, missing data or a missing file does nothing, so no loading indicator is
     * left showing. The uploaded URL arrives at the string-data observer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> {
                if (data != null) {
                    val albumList = data.getParcelableArrayListExtra<Album>("select_result")
                    if (albumList != null && albumList.isNotEmpty()) {
                        // Only the first selected album entry is uploaded, even if several are
                        // returned.
                        val filePath = albumList[0].path
                        LogUtil.d("选择的相册路径>>>${filePath}")

                        mActivity.showLoading()
                        viewModel?.uploadPhoto(File(filePath),"2")
                    }
                }
            }
            2 -> {
                // cameraFile is copied to a local val so the null and exists checks apply to the
                // same value that is uploaded.
                val file = cameraFile
                if (file != null && file.exists()) {
                    LogUtil.d("相机拍摄图片路径>>>${file.absolutePath}")

                    mActivity.showLoading()
                    viewModel?.uploadPhoto(file, "2")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_tam
    }

    /**
     * Each call builds a new JoinViewModel from the current context.
     */
    override fun createViewModel(): JoinViewModel? {
        return createPresenter()
    }

    protected fun createPresenter(): JoinViewModel {
        return JoinViewModel(context)
    }

    /**
     * The title bar's left button pops this fragment, and every other interactive view routes
     * through onClick.
     */
    override fun initView(state: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        ll_select_district.setOnClickListener(this)
        ll_select_school.setOnClickListener(this)
        iv_id_card_front.setOnClickListener(this)
        iv_id_card_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        read_agreement.setOnClickListener(this)
        tv_part_time_tam.setOnClickListener(this)
    }

    /**
     * Prefills the area from the application's located province, city, district and adCode once
     * the entry animation ends. All four must be non-null, otherwise the area stays unset and the
     * user must pick one. For example, "P", "C" and "D" give districtName "P-C-D" and the label "P
     * C D".
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        val app = BaiMiApplication.instance
        val province = app?.province
        val city = app?.city
        val district = app?.district
        val currentAreaId = app?.adCode
        if (province != null && city != null && district != null && currentAreaId != null) {
            districtName = "$province-$city-$district"
            areaId = currentAreaId

            tv_select_district.text = String.format("%1\$s %2\$s %3\$s", province, city, district)
            // The school list for the prefilled area loads without showing the loading indicator.
            viewModel?.loadSchoolList(currentAreaId)
        }
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // Runs after loadProvinceCityData delivers. It replaces districtPicker with a new picker
        // built from the filled lists and shows it at once.
        observeData(viewModel?.getObjectData(), object : ValueListener<Any> {
            override fun accept(data: Any?) {
                mActivity.dismissLoading()
                districtPicker = OptionsPickerView(context)
                districtPicker?.setPicker(provinces, cities, counties, true)
                districtPicker?.setCyclic(false, false, false)
                districtPicker?.setCancelable(false)
                districtPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(option1: Int, option2: Int, option3: Int) {
                        val province = provinces[option1]
                        val city = cities[option1][option2]
                        val district = counties[option1][option2][option3]
                        // For example, options (0, 1, 2) read provinces[0], cities[0][1],
                        // counties[0][1][2] and schools[0][1][2].
                        val areaId = schools[option1][option2][option3]

                        // The school is cleared only when the area actually changes, because a
                        // school chosen earlier belongs to the previous area. The school list is
                        // then reloaded for the new area.
                        if (this@JoinTAMFragment.areaId != areaId) {
                            tv_select_school.text = ""
                            schoolId = null

                            districtName = "$province-$city-$district"
                            this@JoinTAMFragment.areaId = areaId

                            tv_select_district.text = String.format("%1\$s %2\$s %3\$s", province, city, district)
                            viewModel?.loadSchoolList(areaId)
                        }
                    }
                })
                districtPicker?.show()
            }
        })

        // pendingImageType decides which slot receives the URL. At its initial 0 the URL is
        // dropped and only the loading indicator is dismissed.
        observeData(viewModel?.getStringData(), object : ValueListener<String> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                when (pendingImageType) {
                    1 -> {
                        ToastUtils.loadImage(context, iv_id_card_front, data, R.drawable.btn_id_card_front, 8)
                        frontIdCardUrl = data
                    }
                    2 -> {
                        ToastUtils.loadImage(context, iv_id_card_back, data, R.drawable.btn_id_card_back, 8)
                        backIdCardUrl = data
                    }
                }
            }
        })

        // Opens the returned URL in a WebViewFragment and ignores a null URL. No loading dismissal
        // is needed because loadTeachingVideo is called without showing one.
        observeData(viewModel?.getTeachingVideoData(), object : ValueListener<TeachingVideoEntity> {
            override fun accept(data: TeachingVideoEntity?) {
                if (data?.url != null) {
                    val args = Bundle()
                    args.putString("url", data.url)
                    start(WebViewFragment.newInstance(args))
                }
            }
        })

        // Replaces this fragment with ActionDoneFragment through startWithPop, so pressing back
        // does not return to the filled-in form.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(data: Any?){
                mActivity.dismissLoading()
                val args = Bundle()
                args.putInt("action_type", 1)
                startWithPop(ActionDoneFragment.newInstance(args))
            }
        })

        // Shows the delivered string as a toast and dismisses any loading indicator that is still
        // visible.
        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, data)
            }
        })
    }

    /**
     * Back first closes whichever picker is open and consumes the event by returning true. The
     * default back handling runs only when neither picker is showing.
     */
    override fun onBackPressedSupport(): Boolean {
        if (districtPicker != null && districtPicker!!.isShowing()) {
            districtPicker?.dismiss()
        } else if (schoolPicker != null && schoolPicker!!.isShowing()) {
            schoolPicker?.dismiss()
        } else {
            return super.onBackPressedSupport()
        }
        return true
    }

    /**
     * Only defers to the superclass; no picker or listener is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_district -> loadDistricts()
            R.id.ll_select_school -> {
                // Reads the current value of the school-list data. A null or empty value shows a
                // toast instead of the picker.
                val schoolList = viewModel?.getSchoolListData()?.value
                if (schoolList.isNullOrEmpty()) {
                    ToastUtils.show(context, "所选区域暂无学校入驻")
                } else {
                    if (schoolPicker == null) {
                        schoolPicker = OptionsPickerView(context)
                        schoolPicker?.setCyclic(false)
                        schoolPicker?.setCancelable(false)
                        schoolPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                            override fun onOptionsSelect(option1: Int, option2: Int, option3: Int) {
                                // The selection is read from the picker's own items, so it matches
                                // the list last passed to setPicker.
                                val school = schoolPicker?.getItems()?.get(option1)
                                tv_select_school.text = school?.school_name
                                schoolId = school?.id
                            }
                        })
                    }

                    // Setting the items on every tap keeps the picker in step with the list for
                    // the most recently chosen area.
                    schoolPicker?.setPicker(schoolList)
                    schoolPicker?.show()
                }
            }
            R.id.iv_id_card_front -> {
                // The dialog opens before pendingImageType is set. The type is read only when the
                // upload result arrives, which comes later.
                showImageSourceDialog()
                pendingImageType = 1
            }
            R.id.iv_id_card_back -> {
                showImageSourceDialog()
                pendingImageType = 2
            }
            R.id.btn_submit -> {
                // The agreement is checked before any field is read, so an unchecked agreement
                // hides all field errors.
                if (!agreementRead) {
                    ToastUtils.show(activity, "请确认知晓同意协议")
                    return
                }

                val realName = et_user_name.text.toString().trim()
                val idCard = et_id_card.text.toString().trim()
                val mobile = et_user_phone.text.toString().trim()
                val alipay = et_user_alipay.text.toString().trim()

                if (realName.isEmpty()) {
                    ToastUtils.show(context, "请输入真实姓名")
                    return
                }
                if (idCard.isEmpty()) {
                    ToastUtils.show(context, "请输入身份证号码")
                    return
                }
                if (mobile.isEmpty()) {
                    ToastUtils.show(context, "请输入申请人手机号码")
                    return
                }
                if (alipay.isEmpty()) {
                    ToastUtils.show(context, "请输入申请人支付宝账号")
                    return
                }
                // The alipay account is accepted if StringUtils treats it as either an email or a
                // mobile number.
                if (!StringUtils.isEmail(alipay) && !StringUtils.isMobile(alipay)) {
                    ToastUtils.show(context, "支付宝账号只能为邮箱或手机号")
                    return
                }
                // areaId has no check of its own; both places that set districtName also set
                // areaId.
                if (districtName == null) {
                    ToastUtils.show(context, "请选择所在地区")
                    return
                }
                if (schoolId == null) {
                    ToastUtils.show(context, "请选择工作地点")
                    return
                }
                if (frontIdCardUrl == null) {
                    ToastUtils.show(context, "请上传身份证正面照片")
                    return
                }
                if (backIdCardUrl == null) {
                    ToastUtils.show(context, "请上传身份证反面照片")
                    return
                }

                mActivity.showLoading()
                // The loading indicator stays up until an observer that dismisses it fires.
                viewModel?.saveInfo(realName, idCard, mobile, alipay, districtName, areaId, schoolId, frontIdCardUrl, backIdCardUrl)
            }
            R.id.read_agreement -> {
                // The background is swapped before the flag flips, so the image already shows the
                // state that the flag is about to take.
                val imageView = read_agreement
                if (!agreementRead) {
                    imageView.background = activity.resources.getDrawable(R.drawable.select)
                } else {
                    imageView.background = activity.resources.getDrawable(R.drawable.no_select)
                }
                agreementRead = !agreementRead
            }
            R.id.tv_part_time_tam -> {
                // The result is handled by the teaching-video observer, which opens its URL.
                viewModel?.loadTeachingVideo(1)
            }

        }
    }
}
