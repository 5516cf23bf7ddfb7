/*
 * Shows the signed-in user's profile from UserSession and lets the user change the avatar,
 * nickname, sex, district, school and enrollment year. Each edit opens a picker, a dialog, a child
 * fragment or the crop flow. It then shows loading and calls updateUserInfo on PersonViewModel
 * with a trailing number. The integerResult observer switches on the same numbers, 1 to 6, and
 * refreshes the matching row from UserSession. Avatar changes go through the camera or the album,
 * then a square crop, then uploadPhoto, whose photoUrlResult feeds updateUserInfo with number 1.
 */
package com.priratec.hundredmetres.ui.person

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kevin.crop.UCrop
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.pickerview.TimePickerView
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.formatYear
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.ui.CropAvatarActivity
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.UUID

class UserInfoFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    companion object

    /**
     * Each picker is created on first use and kept in its field, so later taps reuse it and
     * onBackPressedSupport can dismiss whichever one is open.
     */
    private var sexPicker: OptionsPickerView<String>? = null
    private var districtPicker: OptionsPickerView<String>? = null
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null
    private var yearPicker: TimePickerView? = null

    /**
     * These four lists are parallel and nested, indexed as [province][city][district]. districts
     * and areaCodes have the same shape, so one picker selection (first, second, third) yields
     * both a name and its code. The fragment owns the lists and hands them to loadProvinceCities
     * to fill.
     */
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val districts = ArrayList<List<List<String>>>()
    private val areaCodes = ArrayList<List<List<String>>>()

    override fun getLayoutId(): Int = R.layout.fragment_user_info

    override fun createViewModel(): PersonViewModel {
        return PersonViewModel(mContext)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The title bar's left button pops this fragment off the stack.
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // All editable rows share this fragment's onClick, which dispatches on the view id.
        requireView().findViewById<LinearLayout>(R.id.ll_set_avatar).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_set_name).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_set_sex).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_set_district).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_set_school).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_study_year).setOnClickListener(this)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The uploaded image URL becomes the avatar field of an update tagged 1, so the avatar row
        // refreshes through the integerResult observer.
        observeData(viewModel?.photoUrlResult, object : ValueListener<String> {
            override fun accept(t: String?) {
                viewModel?.updateUserInfo(t, null, null, null, null,
                    null, null, null, 1)
            }
        })
        // A fresh three-level picker is built every time region data arrives, reading the lists
        // that were handed to loadProvinceCities. Those lists must already be filled when this
        // runs, or the indices the picker returns would not line up with the data.
        observeData(viewModel?.provinceResult, object : ValueListener<Any> {
            override fun accept(t: Any?) {
                mActivity.dismissLoading()
                districtPicker = OptionsPickerView<String>(mContext)
                districtPicker?.setPicker(provinces, cities, districts, true)
                districtPicker?.setCyclic(false, false, false)
                districtPicker?.setCancelable(false)
                districtPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(first: Int, second: Int, third: Int) {
                        // A selection of (0, 1, 2) gives provinces[0], cities[0][1] and
                        // districts[0][1][2] joined by hyphens as the area text, and
                        // areaCodes[0][1][2] as the code.
                        val province = provinces[first]
                        val city = cities[first][second]
                        val district = districts[first][second][third]
                        val areaCode = areaCodes[first][second][third]
                        // Both the integerResult observer and the stringValue observer dismiss
                        // this loading indicator.
                        mActivity.showLoading()
                        viewModel?.updateUserInfo(null, null, null,
                            "$province-$city-$district", areaCode, null, null, null, 4)
                    }
                })
                districtPicker?.show()
            }
        })
        // Each case number matches the last argument that one edit path passes to updateUserInfo.
        // Each case reads the new value back from UserSession rather than from the emitted number.
        // For any other number, the observer only dismisses loading.
        observeData(viewModel?.integerResult, object : ValueListener<Int> {
            override fun accept(t: Int?) {
                mActivity.dismissLoading()
                val userInfo = UserSession.userInfo
                when (t) {
                    1 -> {
                        ToastUtils.loadImage(mContext, requireView().findViewById<ImageView>(R.id.iv_user_avatar),
                            userInfo.head_image, R.drawable.ic_user_avatar_default, 8)
                    }
                    2 -> {
                        requireView().findViewById<TextView>(R.id.tv_user_name).text = userInfo.nickname
                    }
                    3 -> {
                        // Here any sex other than 1 shows the second label, unlike
                        // onEnterAnimationEnd, which shows a third, unset label for values outside
                        // 1 and 2.
                        requireView().findViewById<TextView>(R.id.tv_user_sex).text = if (userInfo.sex == 1) "男" else "女"
                    }
                    4 -> {
                        // The school picker rereads schoolListResult each time it opens, so after
                        // this reload it offers the schools of the new area.
                        requireView().findViewById<TextView>(R.id.tv_user_district).text = userInfo.area
                        // 重新获取学校列表
                        viewModel?.loadSchoolList(userInfo.area_code)
                    }
                    5 -> {
                        requireView().findViewById<TextView>(R.id.tv_user_school).text = userInfo.school_name
                    }
                    6 -> {
                        requireView().findViewById<TextView>(R.id.tv_study_year).text = userInfo.enrollment_year
                    }
                }
            }
        })
        // Text results end loading and are shown to the user as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(t: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, t)
            }
        })
    }

    /**
     * Every row is filled from the cached UserSession once the enter animation finishes. The
     * school list is fetched only when area_code is non-null and non-empty. Otherwise
     * schoolListResult stays unloaded, and tapping the school row shows the no-school toast
     * instead of a picker.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val userInfo = UserSession.userInfo
        ToastUtils.loadImage(mContext, requireView().findViewById<ImageView>(R.id.iv_user_avatar),
            userInfo.head_image, R.drawable.ic_user_avatar_default, 8)
        requireView().findViewById<TextView>(R.id.tv_user_name).text = userInfo.nickname
        requireView().findViewById<TextView>(R.id.tv_user_uid).text = userInfo.user_id
        val sex: String = when (userInfo.sex) {
            1 -> "男"
            2 -> "女"
            else -> "未设置"
        }
        requireView().findViewById<TextView>(R.id.tv_user_sex).text = sex
        requireView().findViewById<TextView>(R.id.tv_user_district).text = userInfo.area
        requireView().findViewById<TextView>(R.id.tv_user_school).text = userInfo.school_name
        requireView().findViewById<TextView>(R.id.tv_study_year).text = userInfo.enrollment_year
        // 加载学校列表
        userInfo.area_code?.let {
            if (it.isNotEmpty()) {
                viewModel?.loadSchoolList(it)
            }
        }
    }

    /**
     * Back closes the first open picker, checked in the order sex, district, school, year, and
     * returns true to consume the press. The default handling runs only when none of them is
     * showing.
     */
    override fun onBackPressedSupport(): Boolean {
        return when {
            sexPicker != null && sexPicker!!.isShowing() -> {
                sexPicker?.dismiss()
                true
            }

            districtPicker != null && districtPicker!!.isShowing() -> {
                districtPicker?.dismiss()
                true
            }

            schoolPicker != null && schoolPicker!!.isShowing() -> {
                schoolPicker?.dismiss()
                true
            }

            yearPicker != null && yearPicker!!.isShowing() -> {
                yearPicker?.dismiss()
                true
            }

            else -> super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_set_avatar -> {
                showAvatarDialog()
            }
            R.id.fl_set_name -> {
                startForResult(EditNameFragment(), 1)
            }
            R.id.fl_set_sex -> {
                // The sex picker has two options. Selected index 0 is sent as sex 1 and index 1 as
                // sex 2, matching the labels used in onEnterAnimationEnd.
                if (sexPicker == null) {
                    val sexList = ArrayList<String>()
                    sexList.add("男")
                    sexList.add("女")
                    sexPicker = OptionsPickerView<String>(mContext)
                    sexPicker?.setPicker(sexList)
                    sexPicker?.setCyclic(false)
                    sexPicker?.setCancelable(false)
                    sexPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(first: Int, second: Int, third: Int) {
                            mActivity.showLoading()
                            viewModel?.updateUserInfo(null, null, first + 1,
                                null, null, null, null, null, 3)
                        }
                    })
                }
                sexPicker?.show()
            }
            R.id.fl_set_district -> {
                showDistrictPicker()
            }
            R.id.fl_set_school -> {
                // The latest value of schoolListResult is read at tap time. A null or empty list
                // shows a toast instead of a picker.
                val schoolList = viewModel?.schoolListResult?.value
                if (schoolList != null && schoolList.isNotEmpty()) {
                    if (schoolPicker == null) {
                        schoolPicker = OptionsPickerView(mContext)
                        schoolPicker?.setCyclic(false)
                        schoolPicker?.setCancelable(false)
                        schoolPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                            override fun onOptionsSelect(first: Int, second: Int, third: Int) {
                                // The chosen entity is read back from the picker's own items, so
                                // it stays correct after setPicker below swaps in a newer list.
                                val school = schoolPicker?.getItems()?.get(first)
                                mActivity.showLoading()
                                viewModel?.updateUserInfo(null, null, null,
                                    null, null, school?.id, school?.school_name, null, 5)
                            }
                        })
                    }
                    // setPicker runs on every open, not only at creation, so a list reloaded after
                    // a district change replaces the old one.
                    schoolPicker?.setPicker(schoolList)
                    schoolPicker?.show()
                } else {
                    ToastUtils.show(mContext, "所选区域暂无学校入驻")
                }
            }
            R.id.fl_study_year -> {
                if (yearPicker == null) {
                    val currentYear = Calendar.getInstance()[Calendar.YEAR]
                    yearPicker = TimePickerView(mContext, TimePickerView.Type.YEAR)
                    yearPicker?.setCyclic(false)
                    // The range covers the current year and the 50 years before it, 51 years in
                    // all, and the picker starts on the current year. The selected date is sent as
                    // a formatted year with tag 6.
                    yearPicker?.setRange(currentYear - 50, currentYear)
                    yearPicker?.setTime(Date())
                    yearPicker?.setCancelable(true)
                    yearPicker?.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date) {
                            mActivity.showLoading()
                            viewModel?.updateUserInfo(null, null, null,
                                null, null, null, null, date.formatYear(), 6)
                        }
                    })
                }
                yearPicker?.show()
            }
        }
    }

    /**
     * Request code 1 is the one given to startForResult for EditNameFragment. The name is read
     * from the "user_name" key and may be null if that key is absent.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                data?.run {
                    val userName = getString("user_name")
                    mActivity.showLoading()
                    viewModel?.updateUserInfo(null, userName, null,
                        null, null, null, null, null, 2)
                }
            }
        }
    }

    /**
     * Offers the camera or the album as the avatar source. Each path first asks for its
     * permission: the camera, or the storage group. On denial, a dialog appears whose positive
     * button opens the app's permission settings. Neither a back press nor a touch outside cancels
     * the sheet.
     */
    private fun showAvatarDialog() {
        ActionSheetDialog(mContext)
            .builder()
            .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(postion: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.CAMERA)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                startCamera()
                            }

                            override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                ConfirmDialogBuilder(mContext)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_camera_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        }
                                    })
                                    .show()
                            }
                        })
                }
            })
            .addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(postion: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                                startAlbum()
                            }

                            override fun noPermission(denied: MutableList<String>, never: Boolean) {
                                ConfirmDialogBuilder(mContext)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton("带我去设置", object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        }
                                    })
                                    .show()
                            }
                        })
                }
            })
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    /**
     * The district picker is built only in the provinceResult observer. Until it exists, each tap
     * clears the four lists so the load fills them from empty, and loading stays shown until that
     * observer dismisses it.
     */
    private fun showDistrictPicker() {
        if (districtPicker != null) {
            districtPicker?.show()
        } else {
            provinces.clear()
            cities.clear()
            districts.clear()
            areaCodes.clear()
            mActivity.showLoading()
            viewModel?.loadProvinceCities(provinces, cities, districts, areaCodes)
        }
    }

    /**
     * Request code 69 carries the crop result and is handled only when data is present and
     * resultCode is not 96. Request 2 uses cameraFile if that file exists, and request 3 uses the
     * "select_result" extra. Both of those image sources lead into startCrop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            69 -> {
                data?.run {
                    if (resultCode != 96) {
                        handleCropResult(this)
                    }
                }
            }

            2 -> {
                cameraFile?.run {
                    if (exists()) {
                        val filePath = absolutePath
                        LogUtil.log("相机拍摄图片路径>>>$filePath")
                        startCrop(filePath)
                    }
                }
            }

            3 -> {
                data?.run {
                    val albumList = getParcelableArrayListExtra<Album>("select_result")
                    if (albumList != null && albumList.isNotEmpty()) {
                        // Only the first selected album entry is used.
                        val filePath = albumList[0].path
                        LogUtil.log("选择的相册路径>>>$filePath")
                        startCrop(filePath)
                    }
                }
            }
        }
    }

    private fun startCrop(path: String) {
        // The output goes to a new UUID-named jpg in the cache directory, so each crop writes its
        // own file. The crop is forced square and runs in CropAvatarActivity. It is started with
        // this fragment so the result comes back to onActivityResult.
        val uri = Uri.fromFile(File(path))
        UCrop.of(uri, Uri.fromFile(File(mContext.cacheDir, "${UUID.randomUUID()}.jpg")))
            .withTargetActivity(CropAvatarActivity::class.java)
            .withAspectRatio(1f, 1f)
            .start(mActivity, this)
    }

    private fun handleCropResult(data: Intent) {
        // If there is no output Uri, or no file exists at its path, the user is told to choose
        // again. Otherwise loading is shown and the file is uploaded with type "1", and the
        // resulting URL comes back through photoUrlResult.
        val resultUri = UCrop.getOutput(data)
        val resultPath = resultUri?.path ?: ""
        LogUtil.log("上传图片路径: $resultPath")
        val file = File(resultPath)
        if (!file.exists()) {
            ToastUtils.show(mContext, "图片不存在，请重新选择")
        } else {
            mActivity.showLoading()
            viewModel?.uploadPhoto(file, "1")
        }
    }
}
