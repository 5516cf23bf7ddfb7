/*
 * Collects an application form (name, ID number, phone, Alipay account, region, school and both
 * sides of an ID card) and submits it through JoinViewModel. When the enter animation ends, the
 * region is prefilled from the application's cached location and that region's schools are loaded.
 * The region picker is built only after the view model has filled this fragment's own province,
 * city and district lists. Each photo is taken or picked, uploaded by the view model, and the
 * returned string is stored under whichever card side was tapped last. Submission validates every
 * field in order, and the success observer then replaces this screen with ActionDoneFragment.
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
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.ui.person.ActionDoneFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import kotlinx.android.synthetic.main.fragment_join_tm.*
import java.io.File
import java.util.ArrayList

/**
 * 申请加入
 */
class JoinTMFragment : MVVMFragment<JoinViewModel>(), View.OnClickListener {

    // 区域id
    private var districtId: String? = null
    /**
     * Holds the string delivered by the upload observer for the front side, not the local file
     * path; submit is blocked while it is null.
     */
    private var frontPhotoPath: String? = null
    private var backPhotoPath: String? = null
    /**
     * Stored as "province-city-district" joined with hyphens, while the label shows the same parts
     * separated by spaces.
     */
    private var districtName: String? = null

    /**
     * Flipped by the read_agreement toggle; while false, the submit button only shows a toast and
     * no field is checked.
     */
    private var agreed = false
    /**
     * Which card the next upload result belongs to: 1 is front, 2 is back. With the initial 0, an
     * upload result updates neither image nor path.
     */
    private var cardSide: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_tm
    }

    protected override fun createViewModel(): JoinViewModel {
        return JoinViewModel(context)
    }

    /**
     * Reset to null whenever a different district is chosen, so a school from the old region can
     * never be submitted with a new region.
     */
    private var schoolId: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener { pop() }

        ll_select_district.setOnClickListener(this)
        ll_select_school.setOnClickListener(this)

        iv_id_card_front.setOnClickListener(this)
        iv_id_card_back.setOnClickListener(this)

        btn_submit.setOnClickListener(this)
        read_agreement.setOnClickListener(this)
        tv_part_time_tm.setOnClickListener(this)
    }

    /**
     * Both pickers are created lazily and reused; districtPicker stays null until the region data
     * has arrived once.
     */
    private var districtPicker: OptionsPickerView<String>? = null
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Fires after loadProvinceCityData has filled the four lists in place, so the picker reads
        // the same list instances that the view model wrote into.
        observeData(viewModel?.getObjectData(), {
            mActivity.dismissLoading()
            districtPicker = OptionsPickerView(context)
            districtPicker?.setPicker(provinces, cities, district, true)
            districtPicker?.setCyclic(false, false, false)
            districtPicker?.setCancelable(false)
            // The three indices walk the nested lists: choosing (0, 1, 2) takes provinces[0],
            // cities[0][1], district[0][1][2] and districtIds[0][1][2].
            districtPicker?.setOnOptionsSelectListener { options1, options2, options3 ->
                val province = provinces[options1]
                val city = cities[options1][options2]
                val districtName = district[options1][options2][options3]
                val districtId = districtIds[options1][options2][options3]

                // Re-selecting the current district keeps the chosen school and skips reloading
                // the school list.
                if (this.districtId != districtId) {
                    tv_select_school.text = ""
                    schoolId = null
                    this.districtName = province + "-" + city + "-" + districtName
                    this.districtId = districtId

                    tv_select_district.text =
                        String.format("%1\$s %2\$s %3\$s", province, city, districtName)
                    viewModel?.loadSchoolList(districtId)
                }
            }
            districtPicker?.show()
        })
        observeData(viewModel?.getStringData(), {
            mActivity.dismissLoading()
            // The same observer serves both card sides, so cardSide decides which ImageView and
            // which path field receive the result.
            when (cardSide) {
                1 -> {
                    ToastUtils.loadImage(
                        context,
                        iv_id_card_front,
                        it,
                        R.drawable.btn_id_card_front,
                        8
                    )
                    frontPhotoPath = it
                }
                2 -> {
                    ToastUtils.loadImage(
                        context,
                        iv_id_card_back,
                        it,
                        R.drawable.btn_id_card_back,
                        8
                    )
                    backPhotoPath = it
                }
            }
        })
        observeData(viewModel?.getTeachingVideoData(), {
            // Navigates only when the loaded video data carries a URL; otherwise the tap does
            // nothing visible.
            if (it?.url != null) {
                val args = Bundle()
                args.putString("url", it!!.url)
                start(WebViewFragment.newInstance(args))
            }
        })

        // 提交后跳转到完成注册界面
        observeData(viewModel?.objectValue, {
            mActivity.dismissLoading()

            // startWithPop swaps in the done screen in place of this one, so going back does not
            // return to the submitted form.
            val args = Bundle()
            args.putInt("action_type", 1)
            startWithPop(ActionDoneFragment.newInstance(args))
        })

        observeData(viewModel?.stringValue, {
            // Dismissing here also closes the loading overlay that submit or an upload had shown,
            // then shows the message text.
            mActivity.dismissLoading()
            ToastUtils.show(context, it)
        })
    }

    /**
     * Filled in place by the view model and kept index-aligned: cities[i] belongs to provinces[i],
     * and district[i][j] lines up item for item with districtIds[i][j].
     */
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val district = ArrayList<List<List<String>>>()
    private val districtIds = ArrayList<List<List<String>>>()

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // 缓存省-市-县、市-区域id
        val province1 = BaiMiApplication.instance?.province
        val city1 = BaiMiApplication.instance?.city
        val districtName1 = BaiMiApplication.instance?.district
        val districtId1 = BaiMiApplication.instance?.adCode

        // All four cached values must be present; if any is null, nothing is prefilled and the
        // user must pick a region.
        if (province1 != null && city1 != null && districtName1 != null && districtId1 != null) {
            districtName = "$province1-$city1-$districtName1"
            this.districtId = districtId1

            tv_select_district.text =
                String.format("%1\$s %2\$s %3\$s", province1, city1, districtName1)
            // 加载区域内学校数据
            viewModel?.loadSchoolList(districtId1)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_district -> {
                showDistrictPicker()
            }
            R.id.ll_select_school -> {
                // Reads the school list already loaded for the current district; a null or empty
                // list shows a toast instead of the picker.
                val data = viewModel?.getSchoolListData()?.value
                if (data?.isNotEmpty() == true) {
                    if (schoolPicker == null) {
                        // 设置获取到的数据
                        schoolPicker = OptionsPickerView(context)
                        schoolPicker?.setCyclic(false)
                        schoolPicker?.setCancelable(false)
                        // The listener reads the selected entity back from the picker itself, so
                        // it matches whatever list setPicker last supplied.
                        schoolPicker?.setOnOptionsSelectListener { options1, options2, options3 ->
                            val entity = schoolPicker?.getItems()?.get(options1)
                            tv_select_school.text = entity?.school_name

                            schoolId = entity?.id
                        }
                    }

                    // Data is reset on each tap, so a reused picker still shows the schools of the
                    // latest district.
                    schoolPicker?.setPicker(data)
                    schoolPicker?.show()
                } else {
                    ToastUtils.show(context, "所选区域暂无学校入驻")
                }
            }
            R.id.iv_id_card_front -> {
                showPhotoSourceDialog()
                // Set after the dialog opens but before any choice can be made, so the upload
                // result is routed to the tapped side.
                cardSide = 1
            }
            R.id.iv_id_card_back -> {
                showPhotoSourceDialog()
                cardSide = 2
            }
            // Checks run in the listed order, and the first failure shows its toast and returns,
            // so only one problem is reported per tap.
            R.id.btn_submit -> if (agreed) {
                // 需要提交的字段包括姓名、身份证号、手机号、支付宝账号、地区、工作地点、身份证正反面照片
                // 缺一不可
                val name = et_user_name.text.toString().trim()
                val id = et_id_card.text.toString().trim()
                val phone = et_user_phone.text.toString().trim()
                val account = et_user_alipay.text.toString().trim()

                if (name.isEmpty()) {
                    ToastUtils.show(context, "请输入真实姓名")
                    return
                }
                if (id.isEmpty()) {
                    ToastUtils.show(context, "请输入身份证号码")
                    return
                }
                if (phone.isEmpty()) {
                    ToastUtils.show(context, "请输入申请人手机号码")
                    return
                }
                if (account.isEmpty()) {
                    ToastUtils.show(context, "请输入申请人支付宝账号")
                    return
                }
                // Beyond being non-empty, the account must pass either the email check or the
                // mobile-number check.
                if (!StringUtils.isEmail(account) && !StringUtils.isMobile(account)) {
                    ToastUtils.show(context, "支付宝账号只能为邮箱或手机号")
                    return
                }
                // districtName and districtId are always assigned together, so checking the name
                // also covers the id.
                if (districtName == null) {
                    ToastUtils.show(context, "请选择所在地区")
                    return
                }
                if (schoolId == null) {
                    ToastUtils.show(context, "请选择工作地点")
                    return
                }
                if (frontPhotoPath == null) {
                    ToastUtils.show(context, "请上传身份证正面照片")
                    return
                }
                if (backPhotoPath == null) {
                    ToastUtils.show(context, "请上传身份证反面照片")
                    return
                }

                mActivity.showLoading()
                viewModel?.submitRegistration(
                    name, id, phone, account, districtName, districtId, schoolId,
                    frontPhotoPath, backPhotoPath
                )
            } else {
                ToastUtils.show(activity, "请确认知晓同意协议")
            }
            R.id.read_agreement -> {
                if (!agreed) {
                    // The background reflects the new state, chosen before the flag is flipped
                    // below.
                    read_agreement.background = activity.resources.getDrawable(R.drawable.select)
                } else {
                    read_agreement.background =
                        activity.resources.getDrawable(R.drawable.no_select)
                }

                agreed = !agreed
            }
            R.id.tv_part_time_tm -> {
                viewModel?.loadTeachingVideo(1)
            }
        }
    }

    private fun showDistrictPicker() {
        if (districtPicker != null) {
            districtPicker?.show()
        } else {
            // Clearing first keeps a repeated load from appending duplicates; this branch runs
            // only while no picker has been built yet.
            provinces.clear()
            cities.clear()
            district.clear()
            mActivity.showLoading()
            viewModel?.loadProvinceCityData(provinces, cities, district, districtIds)
        }
    }

    /**
     * The sheet cannot be dismissed by tapping outside it. Each item first requests its
     * permission; a denial shows a dialog offering to open the app's permission settings instead.
     */
    private fun showPhotoSourceDialog() {
        ActionSheetDialog(context).builder()
            .addSheetItem("拍照", "#333333", ActionSheetDialog.OnSheetItemClickListener {
                // 检测相机权限
                XXPermissions.with(mActivity)
                    .permission(Permission.CAMERA)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, all: Boolean) {
                            startCamera()
                        }

                        override fun noPermission(denied: List<String?>, never: Boolean) {
                            ConfirmDialogBuilder(context).builder()
                                .setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_camera_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(
                                    "带我去设置",
                                    View.OnClickListener { XXPermissions.gotoPermissionSettings(context) })
                                .show()
                        }
                    })
            })
            .addSheetItem("从相册选择", "#333333", ActionSheetDialog.OnSheetItemClickListener {
                // 检测存储卡权限
                XXPermissions.with(mActivity)
                    .permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: List<String>, all: Boolean) {
                            startAlbum()
                        }

                        override fun noPermission(denied: List<String?>, never: Boolean) {
                            ConfirmDialogBuilder(context)
                                .builder().setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(
                                    "带我去设置",
                                    View.OnClickListener { XXPermissions.gotoPermissionSettings(context) })
                                .show()
                        }
                    })
            })
            .setCancelable(false).setCanceledOnTouchOutside(false).show()
    }

    /**
     * Code 2 handles the camera result by uploading cameraFile when that file exists; code 3
     * uploads the first image in the album selection. Nothing happens if the file is missing or
     * the selection is empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            2 -> {
                val cameraFile1 = cameraFile
                if (cameraFile1 != null && cameraFile1.exists()) {
                    LogUtil.i("相机拍摄图片路径>>>" + cameraFile1.absolutePath)
                    mActivity.showLoading()
                    // Both the camera and album branches pass the same "2" argument to
                    // uploadPhoto.
                    viewModel?.uploadPhoto(cameraFile1, "2")
                }
            }
            3 -> if (intent != null) {
                val resultList = intent.getParcelableArrayListExtra<Album>("select_result")
                if (resultList?.isNotEmpty() == true) {
                    val file = resultList[0].path
                    LogUtil.i("选择的相册路径>>>$file")
                    mActivity.showLoading()
                    viewModel?.uploadPhoto(File(file), "2")
                }
            }
        }
    }

    /**
     * A back press first closes whichever picker is open and consumes the event; only with no
     * picker showing does it fall through to the normal back handling.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (districtPicker?.isShowing == true) {
            districtPicker?.dismiss()
            true
        } else if (schoolPicker?.isShowing == true) {
            schoolPicker?.dismiss()
            true
        } else {
            super.onBackPressedSupport()
        }
    }
}
