/*
 * Drives an order-creation screen where the user enters a receiver, picks district, school,
 * building, room and pickup station through cascading pickers, adds a pickup code or an uploaded
 * ID photo, optionally a coupon and a dispatch time, and then submits. Clicks and picker callbacks
 * store the chosen ids in fields and ask OrderPresenter to load the next level. Observers
 * registered in onViewModelCreated receive each loaded result and fill views or open pickers and
 * dialogs. Changing a higher level clears the ids and labels below it, so submit refuses until
 * those levels are chosen again. A paid order goes on through a pay dialog, a payment request and
 * a payment result before the created-order page replaces this one.
 */
package com.priratec.hundredmetres.ui.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.albums.selector.bean.Album
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.utils.LogUtil
import com.renvafen.utils.PreferenceStore
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.BaiMiApplication
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R.id as ViewIds
import com.priratec.hundredmetres.adapter.ClassificationAdapter
import com.priratec.hundredmetres.adapter.OrderDateAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.formatNumber
import com.priratec.hundredmetres.model.AddressListEntity
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.OrderDateListEntity
import com.priratec.hundredmetres.model.OrderInfoEntity
import com.priratec.hundredmetres.model.OrderPayEntity
import com.priratec.hundredmetres.model.OrderTakeInfoEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.StationListEntity
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.address.MyAddressFragment
import com.priratec.hundredmetres.ui.coupon.MyCouponFragment
import com.priratec.hundredmetres.widget.PayDialog
import com.priratec.hundredmetres.widget.dialog.DispatchTimeDialog
import java.io.File

class OrderCreateFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {
    /**
     * Three-level district picker data indexed [province][city][district]; the lists passed to
     * loadProvinceCityData are the same ones the getObjectData observer later hands to the picker.
     */
    private val provinceNames = ArrayList<String>()
    private val cityNames = ArrayList<List<String>>()
    private val districtNames = ArrayList<List<List<String>>>()
    /**
     * Runs parallel to districtNames, so one picked index triple gives both the district label and
     * its code.
     */
    private val districtIds = ArrayList<List<List<String>>>()
    /**
     * Two-level room picker data rebuilt on every room-row click: floorNames[i] pairs with
     * roomNames[i] and roomIds[i], and within a floor a room's name and id share an index.
     */
    private val floorNames = ArrayList<String>()
    private val roomNames = ArrayList<List<String>>()
    private val roomIds = ArrayList<List<String>>()
    private var createType = 1 // 1 : 免费    2 : 有偿
    /**
     * Held as province-city-district joined by hyphens, for example "P-C-D"; applyAddress splits
     * this form on hyphens to rebuild the label.
     */
    private var districtName: String? = null
    private var districtCode: String? = null
    /**
     * A null id means that level is not chosen; btn_submit stops with a toast while districtName,
     * schoolId, houseId, hostelId or stationId is null.
     */
    private var schoolId: String? = null
    private var houseId: String? = null
    private var hostelId: String? = null
    private var stationId: String? = null
    /**
     * Set only when an address is applied; while null, onSupportVisible requests the default
     * address again, and submit sends "0" in its place.
     */
    private var addressId: String? = null
    /**
     * Cleared by applySchool because the price changes with the school, and sent as "0" when null;
     * only the createType other than 1 path sends it.
     */
    private var couponId: String?=null
    private var dispatchType = 0//0默认派单时间   1自定义派单时间
    /**
     * Date and time sent with the order; if no dispatch list ever arrived they go out as empty
     * strings.
     */
    private var dispatchDate: String? = null
    private var dispatchTime: String? = null//派单具体时间
    private var dispatchRemarks: String?=null//派单时间显示
    /**
     * URL returned by the photo upload observer; either this URL or a typed pickup code is needed
     * at submit.
     */
    private var idCardUrl: String? = null
    /**
     * Copied from the applied address's is_default, where 0 means not default.
     */
    private var isDefault = 0
    /**
     * Price of the applied school; it stays null until applySchool runs, and a null value keeps
     * the coupon list from opening.
     */
    private var orderMoney: Double? = null
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null
    private var buildingPicker: OptionsPickerView<BuildingListEntity>? = null
    private var roomPicker: OptionsPickerView<String>? = null
    private var stationPicker: OptionsPickerView<StationListEntity>? = null
    private var datePicker: OptionsPickerView<String>? = null
    private var orderId: String? = null
    /**
     * One-shot flag: the date list observer opens the dialog only while this is true and clears it
     * first, so a repeated emission does not open another dialog until ll_dispatch_time is clicked
     * again.
     */
    private var pendingDispatchSelect = true
    private var dispatchDialog: DispatchTimeDialog?=null//派单时间弹框
    //派单时间相关
    private var dateRecycler: RecyclerView?=null
    /**
     * Both recyclers are looked up inside each new DispatchTimeDialog that showDispatchDialog
     * creates.
     */
    private var timeRecycler: RecyclerView?=null
    /**
     * Created in initView with the name "meter"; the chosen dispatch date, time and remarks are
     * mirrored into it under the keys "date", "time" and "remake".
     */
    private var prefs: PreferenceStore? = null

    /**
     * Latest dispatch date list; it is cleared and refilled on each emission, and this same list
     * object is handed to the date adapter.
     */
    private var dateEntities = ArrayList<OrderDateListEntity>()
    /**
     * setupDateList and setupTimeList attach a new adapter only while these fields are null and
     * otherwise just refresh, so the close and time-pick handlers null them before the next dialog
     * is built.
     */
    private var dateAdapter: OrderDateAdapter?=null
    private var timeAdapter: ClassificationAdapter?=null
    /**
     * Positions of the highlighted date and time; the adapters' bind listeners compare each row's
     * position with these to pick its colour, and both reset to 0 whenever the dialog opens.
     */
    private var dateSelectedIndex = 0
    private var timeSelectedIndex = 0

    /**
     * Delegates to the View extension of the same name imported from the app package.
     */
    private fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    /**
     * Fills the receiver inputs and the address card from a saved address, and copies its area,
     * school, building and room ids into the selection fields. It then requests every dependent
     * list so the pickers open with that address's data. It runs for the default address through
     * its observer and for an address returned from MyAddressFragment.
     */
    private fun applyAddress(entity: AddressListEntity) {
        val root = getView()!!
        val etUserName = root.findViewById<EditText>(ViewIds.et_user_name)
        etUserName.setText(entity.name)
        // Puts the cursor after the prefilled text so typing continues at the end.
        etUserName.setSelection(etUserName.length())
        val etUserPhone = root.findViewById<EditText>(ViewIds.et_user_phone)
        etUserPhone.setText(entity.tel)
        etUserPhone.setSelection(etUserPhone.length())
        isDefault = entity.is_default
        // The default badge and the set-default toggle follow is_default, and any non-zero value
        // counts as default.
        if (isDefault == 0) {
            setVisible(root.findViewById<TextView>(ViewIds.tv_order_default), false)
            root.findViewById<FrameLayout>(ViewIds.fl_set_default).isSelected = false
        } else {
            setVisible(root.findViewById<TextView>(ViewIds.tv_order_default), true)
            root.findViewById<FrameLayout>(ViewIds.fl_set_default).isSelected = true
        }

        root.findViewById<RelativeLayout>(ViewIds.rl_no_default_address).visibility = View.GONE
        root.findViewById<RelativeLayout>(ViewIds.rl_default_address).visibility = View.VISIBLE
        root.findViewById<TextView>(ViewIds.tv_order_name).text = entity.name
        root.findViewById<TextView>(ViewIds.tv_order_tel).text = entity.tel
        // Joins school, building and floor-room with no spaces, for example school "S", building
        // "B", storey "3" and hostel "301" give "SB3-301".
        root.findViewById<TextView>(ViewIds.tv_order_address).text = String.format("%1\$s%2\$s%3\$s",
                entity.school_name, entity.house_name, String.format("%1\$s-%2\$s", entity.storey_alias, entity.hostel_alias))
        setVisible(root.findViewById<RelativeLayout>(ViewIds.rl_take_info), true)
        (viewModel as? OrderPresenter)?.loadTakeInfo( entity.school_id)
        // For example area "P-C-D" is shown as "P C D"; an area with fewer than three hyphen parts
        // is shown unchanged.
        val region = entity.area?.split("-")
        if (region == null || region.size < 3) {
            root.findViewById<TextView>(ViewIds.tv_select_district).text = entity.area
        } else {
            root.findViewById<TextView>(ViewIds.tv_select_district).text = String.format("%1\$s %2\$s %3\$s", region[0], region[1], region[2])
        }
        root.findViewById<TextView>(ViewIds.tv_select_school).text = entity.school_name
        root.findViewById<TextView>(ViewIds.tv_select_building).text = entity.house_name
        root.findViewById<TextView>(ViewIds.tv_select_room).text = String.format("%1\$s-%2\$s", entity.storey_alias, entity.hostel_alias)
        // The set-default toggle is hidden while a saved address is in use.
        setVisible(root.findViewById<FrameLayout>(ViewIds.fl_set_default), false)
        // These assignments replace any earlier picker selection, so the pickers and submit now
        // start from this address.
        districtName = entity.area
        districtCode = entity.area_code
        schoolId = entity.school_id
        houseId = entity.house_id
        hostelId = entity.hostel_id
        addressId = entity.id
        (viewModel as? OrderPresenter)?.loadSchoolList(districtCode)
        (viewModel as? OrderPresenter)?.loadBuildings(schoolId)
        (viewModel as? OrderPresenter)?.loadRooms(houseId)
        (viewModel as? OrderPresenter)?.loadStations(schoolId)
    }

    /**
     * Takes the order price from the school and resets any coupon, since a coupon's discount was
     * computed against the previous price. It then asks for the school's coupon count and dispatch
     * dates.
     */
    private fun applySchool(entity: SchoolListEntity?) {
        orderMoney = entity?.price
        // Shown as "¥ " followed by the Double's string form, for example a price of 5.0 gives "¥
        // 5.0".
        val moneyStr = SpannableString("¥ $orderMoney")
        // Shrinks only the first character, the currency sign, to 65% of the text size.
        moneyStr.setSpan(RelativeSizeSpan(0.65f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(ViewIds.tv_order_money).text = moneyStr
        // The coupon discount label is hidden because couponId is cleared just below.
        setVisible(requireView().findViewById<TextView>(ViewIds.tv_reduce_money), false)
        couponId = null
        (viewModel as? OrderPresenter)?.loadCouponCount(entity?.id)
        // Back in default dispatch mode, the next date list only fills the first date and time
        // into the label instead of opening the dialog.
        dispatchType=0
        (viewModel as? OrderPresenter)?.loadSearchPrompts(entity?.id)
    }

    //展示派单时间
    private fun showDispatchDialog(dates:ArrayList<OrderDateListEntity>){
        // Each opening starts on the first date and first time, and any earlier dialog is
        // dismissed and dropped so only one is on screen.
        dateSelectedIndex=0
        timeSelectedIndex=0
        if (dispatchDialog!=null){
            dispatchDialog?.dismiss()
            dispatchDialog=null
        }
        // The new dialog brings new recyclers, and the adapter fields must already be null for
        // setupDateList and setupTimeList to bind to them; the close and time-pick handlers null
        // them for this reason.
        dispatchDialog= DispatchTimeDialog(activity!!)
        dateRecycler= dispatchDialog?.findViewById(R.id.rv_dispatch_data)
        timeRecycler= dispatchDialog?.findViewById(R.id.rv_dispatch_time)
        //日期
        setupDateList(dates)
        //时间
        var timeEntities= dates[0].arr
        // Time rows come from the first date; the date list observer only calls this method with a
        // non-empty list.
        setupTimeList(timeEntities)
        //给派单时间默认值
        dispatchTime=timeEntities?.get(0)
        dispatchDate=dates[0].dispatch_date
        dispatchRemarks=dates[0].remarks
        // Mirrors the same default values into prefs, which the submit branch logs.
        prefs?.put("time",timeEntities?.get(0))
        prefs?.put("date",dates[0].dispatch_date)
        prefs?.put("remake",dates[0].remarks)

        dispatchDialog?.setListener(object :DispatchTimeDialog.OnDispatchTimeListener{
            // Closing drops both adapters so the next opening builds new ones for the new dialog's
            // recyclers.
            override fun onClose() {
                dateAdapter=null
                timeAdapter=null
                dispatchDialog?.dismiss()
            }

        })
        // Back and outside taps cannot dismiss the dialog, so only the close callback or a time
        // pick ends it.
        dispatchDialog?.setCancelable(false)
        dispatchDialog?.setCanceledOnTouchOutside(false)
        dispatchDialog?.show()
    }

    /**
     * Opens the cached three-level district picker. On first use it clears the name lists, shows
     * loading and asks the presenter to load province, city and district data into them. The
     * getObjectData observer then builds datePicker over those lists and shows it.
     */
    private fun showDatePicker() {
        hideSoftInput()
        if (datePicker != null) {
            datePicker!!.show()
        } else {
            provinceNames.clear()
            cityNames.clear()
            districtNames.clear()
            // This loading is dismissed by the getObjectData observer once the data is ready.
            mActivity.showLoading()
            (viewModel as? OrderPresenter)?.loadProvinceCityData(provinceNames, cityNames, districtNames, districtIds)
        }
    }

    /**
     * Offers camera or album. Each choice requests its own permission first, and a denial shows a
     * dialog whose positive button opens the permission settings. The picture comes back in
     * onActivityResult, which uploads it.
     */
    private fun showPhotoPicker() {
        ActionSheetDialog(mContext)
                .builder()
                .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(position: Int) {
                        // The camera permission is requested only when this item is tapped, and
                        // startCamera runs from the granted callback.
                        XXPermissions.with(mActivity)
                                .permission(Permission.CAMERA)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                                        startCamera()
                                    }

                                    override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                                        ConfirmDialogBuilder(mContext)
                                                .builder()
                                                .setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_camera_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener {
                                                    XXPermissions.gotoPermissionSettings(mContext)
                                                })
                                                .show()
                                    }

                                })
                    }

                })
                .addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(position: Int) {
                        // The album path needs the storage permission group, and startAlbum runs
                        // from the granted callback.
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                                        startAlbum()
                                    }

                                    override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                                        ConfirmDialogBuilder(mContext)
                                                .builder()
                                                .setTitle("温馨提示")
                                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", View.OnClickListener {
                                                    XXPermissions.gotoPermissionSettings(mContext)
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
     * Code 2 reads the file held in cameraFile, and code 3 reads the album result; both show
     * loading and upload with type "2". The getPhotoUrlData observer then shows the image and
     * stores idCardUrl.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> {
                val file = cameraFile
                // Nothing is uploaded unless the camera file exists.
                if (file != null && file.exists()) {
                    LogUtil.log("相机拍摄图片路径>>>" + file.absolutePath)
                    mActivity.showLoading()
                    (viewModel as? OrderPresenter)?.uploadPhoto(file, "2")
                }
            }
            3 -> {
                if (data != null) {
                    val pathList = data.getParcelableArrayListExtra<Album>("select_result")
                    // Only the first selected album entry is uploaded.
                    if (pathList != null && !pathList.isEmpty()) {
                        val path = pathList[0].path
                        LogUtil.log("选择的相册路径>>>$path")
                        mActivity.showLoading()
                        (viewModel as? OrderPresenter)?.uploadPhoto(File(path), "2")
                    }
                }
            }
        }
    }

    /**
     * Back first closes whichever picker is showing, checked in this order, and returns true to
     * consume the press; only with no picker open does it fall through to the default handling.
     */
    override fun onBackPressedSupport(): Boolean {
        return when {
            datePicker?.isShowing ?: false -> {
                datePicker?.dismiss()
                true
            }
            schoolPicker?.isShowing ?: false -> {
                schoolPicker?.dismiss()
                true
            }
            buildingPicker?.isShowing ?: false -> {
                buildingPicker?.dismiss()
                true
            }
            roomPicker?.isShowing ?: false -> {
                roomPicker?.dismiss()
                true
            }
            stationPicker?.isShowing ?: false -> {
                stationPicker?.dismiss()
                true
            }
            else -> super.onBackPressedSupport()
        }
    }

    /**
     * One handler for every view registered in initView. Each picker branch reads the presenter's
     * latest list and shows a toast when it is null or empty. Otherwise it reuses one lazily built
     * picker whose data setPicker resets before each show.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_default_address,
            R.id.rl_no_default_address -> {
                // Request code 1 brings the chosen address back through onFragmentResult.
                startForResult(MyAddressFragment(), 1)
            }
            R.id.ll_select_district -> showDatePicker()
            R.id.ll_select_school -> {
                val value = (viewModel as? OrderPresenter)?.getSchoolListData()?.value
                if (value != null && value.isNotEmpty()) {
                    // The listener is attached only once, when the picker is created, and it reads
                    // the picker's own items, so it always sees the list setPicker last supplied.
                    if (schoolPicker == null) {
                        schoolPicker = OptionsPickerView(mContext)
                        schoolPicker!!.setCyclic(false)
                        schoolPicker!!.setCancelable(false)
                        schoolPicker!!.setOnOptionsSelectListener { options1, options2, options3 ->
                            val entity = schoolPicker?.items?.get(options1)
                            requireView().findViewById<TextView>(ViewIds.tv_select_school).text = entity?.school_name
                            // Picking the same school again changes only the label. A different
                            // school clears building, room and station so ids from the old school
                            // cannot be submitted, then reloads those lists and the price.
                            if (schoolId != entity?.id) {
                                requireView().findViewById<TextView>(ViewIds.tv_select_building).text = ""
                                requireView().findViewById<TextView>(ViewIds.tv_select_room).text = ""
                                requireView().findViewById<TextView>(ViewIds.tv_select_station).text = ""
                                houseId = null
                                hostelId = null
                                stationId = null
                                schoolId = entity?.id
                                (viewModel as? OrderPresenter)?.loadBuildings(schoolId)
                                (viewModel as? OrderPresenter)?.loadStations(schoolId)
                                applySchool(entity)
                            }
                        }

                    }
                    schoolPicker!!.setPicker(value)
                    schoolPicker!!.show()
                } else {
                    ToastUtils.show(mContext, "所选区域暂无学校入驻")
                }
            }
            R.id.ll_select_building -> {
                val value = (viewModel as? OrderPresenter)?.getBuildingListData()?.value
                if (value != null && value.isNotEmpty()) {
                    if (buildingPicker == null) {
                        buildingPicker = OptionsPickerView(mContext)
                        buildingPicker!!.setCyclic(false)
                        buildingPicker!!.setCancelable(false)
                        buildingPicker!!.setOnOptionsSelectListener { options1, options2, options3 ->
                            val entity = buildingPicker?.items?.get(options1)
                            requireView().findViewById<TextView>(ViewIds.tv_select_building).text = entity?.house_name
                            // A different building clears only the room, then reloads rooms for
                            // the new building; the station stays because it belongs to the
                            // school.
                            if (houseId != entity?.id) {
                                requireView().findViewById<TextView>(ViewIds.tv_select_room).text = ""
                                hostelId = null
                                houseId = entity?.id
                                (viewModel as? OrderPresenter)?.loadRooms(houseId)
                            }
                        }
                    }
                    buildingPicker!!.setPicker(value)
                    buildingPicker!!.show()
                } else {
                    ToastUtils.show(mContext, "所选学校暂无宿舍楼")
                }
            }
            R.id.ll_select_room -> {
                val value = (viewModel as? OrderPresenter)?.getRoomListData()?.value
                if (value != null && value.isNotEmpty()) {
                    // Rebuilds the floor and room arrays from the current room list. Null aliases
                    // or ids become empty strings so indices stay aligned, and a floor with null
                    // rooms gets an empty list. For example floor "1" with rooms 101 and 102 plus
                    // floor "2" with room 201 gives floorNames [1, 2] and roomNames [[101, 102],
                    // [201]].
                    floorNames.clear()
                    roomNames.clear()
                    roomIds.clear()
                    for (entity in value) {
                        floorNames.add(entity.storey_alias ?: "")
                        val array = entity.room
                        val room1 = ArrayList<String>()
                        val ids = ArrayList<String>()
                        if (array != null) {
                            for (room in array) {
                                room1.add(room.hostel_alias ?: "")
                                ids.add(room.id ?: "")
                            }
                        }
                        roomNames.add(room1)
                        roomIds.add(ids)
                    }
                    if (roomPicker == null) {
                        roomPicker = OptionsPickerView(mContext)
                        roomPicker!!.setCyclic(false)
                        roomPicker!!.setCancelable(false)
                        // The selected indices address the member arrays directly, and those
                        // arrays are refilled above on every click before show.
                        roomPicker!!.setOnOptionsSelectListener { options1, options2, options3 ->
                            val floorName = floorNames[options1]
                            val room = roomNames[options1][options2]
                            val roomId = roomIds[options1][options2]
                            // The label reads floor-room, for example "3-301", while only the room
                            // id is kept for submit.
                            requireView().findViewById<TextView>(ViewIds.tv_select_room).text = String.format("%1\$s-%2\$s", floorName, room)
                            hostelId = roomId
                        }
                    }
                    roomPicker!!.setPicker(floorNames, roomNames, true)
                    roomPicker!!.show()
                } else {
                    ToastUtils.show(mContext, "所选宿舍楼暂无数据")
                }
            }
            R.id.ll_select_station -> {
                val value = (viewModel as? OrderPresenter)?.getStationListData()?.value
                if (value != null && value.isNotEmpty()) {
                    if (stationPicker == null) {
                        stationPicker = OptionsPickerView(mContext)
                        stationPicker!!.setCyclic(false)
                        stationPicker!!.setCancelable(false)
                        stationPicker!!.setOnOptionsSelectListener { options1, options2, options3 ->
                            val entity = stationPicker?.items?.get(options1)
                            requireView().findViewById<TextView>(ViewIds.tv_select_station).text = entity?.station_name
                            stationId = entity?.id
                        }

                    }
                    stationPicker!!.setPicker(value)
                    stationPicker!!.show()
                } else {
                    ToastUtils.show(mContext, "所选学校暂无驿站")
                }
            }
            // Toggles whether the address is saved as default; submit reads this selected state as
            // 1 or 0.
            R.id.fl_set_default -> {
                val root = requireView().findViewById<FrameLayout>(ViewIds.fl_set_default)
                root.isSelected = !root.isSelected
            }
            R.id.iv_id_code -> showPhotoPicker()
            R.id.fl_select_coupon -> {
                // The count observer clears this label when no coupons are available, so an empty
                // label or an unknown price keeps the coupon list closed.
                val couponNum = requireView().findViewById<TextView>(ViewIds.tv_coupon_num).text
                if (couponNum.isNotEmpty() && orderMoney != null) {
                    val args = Bundle()
                    args.putDouble("order_money", orderMoney ?: 0.0)
                    args.putInt("kind", 2)
                    // Request code 2 brings the chosen coupon back through onFragmentResult.
                    startForResult(MyCouponFragment.newInstance(args), 2)
                }
            }
            // 选择派单时间
            R.id.ll_dispatch_time -> {
                // Marks the next date list to open the dialog and switches to custom dispatch mode
                // before requesting the dates for the chosen school.
                pendingDispatchSelect = true
                dispatchType=1
                if (schoolId==null){
                    ToastUtils.show(mContext, "请选择所在学校")
                    return
                }
                (viewModel as? OrderPresenter)?.loadSearchPrompts( schoolId )
            }
            R.id.btn_submit -> {
                // Logs the date and time mirrored into prefs.
                Log.i("派单时间是多少", prefs?.get("date") + prefs?.get("time"))
                // Checks run in screen order and stop at the first missing value with a toast; for
                // the last check, either a pickup code or an uploaded ID photo is enough.
                val userName = requireView().findViewById<EditText>(ViewIds.et_user_name).text.toString().trim()
                val userPhone = requireView().findViewById<EditText>(ViewIds.et_user_phone).text.toString().trim()
                val takeCode = requireView().findViewById<EditText>(ViewIds.et_take_code).text.toString().trim()
                if (userName.isEmpty()) {
                    ToastUtils.show(mContext, "请输入收货人姓名")
                    return
                }
                if (userPhone.isEmpty()) {
                    ToastUtils.show(mContext, "请输入收货人联系电话")
                    return
                }
                if (districtName == null) {
                    ToastUtils.show(mContext, "请选择所在地区")
                    return
                }
                if (schoolId == null) {
                    ToastUtils.show(mContext, "请选择所在学校")
                    return
                }
                if (houseId == null) {
                    ToastUtils.show(mContext, "请选择宿舍楼号")
                    return
                }
                if (hostelId == null) {
                    ToastUtils.show(mContext, "请选择层数，寝室号")
                    return
                }
                if (stationId == null) {
                    ToastUtils.show(mContext, "请选择取件驿站")
                    return
                }
                if (takeCode.isEmpty() && idCardUrl == null) {
                    ToastUtils.show(mContext, "请输入取件码或上传身份码")
                    return
                }

                // The order-info observer and the message observer both dismiss this loading.
                mActivity.showLoading()
                val isSetDefaultAddress = when (requireView().findViewById<FrameLayout>(ViewIds.fl_set_default).isSelected) {//是否默认地址
                    true -> 1
                    false -> 0
                }
                // Type 1 sends orderId and no coupon, and every other type sends couponId or "0"
                // when none is chosen. A missing address id, photo URL or dispatch value is sent
                // as "0" or an empty string.
                if (createType == 1) {
                    (viewModel as? OrderPresenter)?.createOrderInfo(
                        userName, userPhone,
                        districtName, districtCode,
                        schoolId, houseId,
                        hostelId, isSetDefaultAddress,
                        stationId, takeCode,
                        idCardUrl ?: "",
                        addressId ?: "0",
                        orderId,dispatchDate?:"",dispatchTime?:"")
                } else {
                    (viewModel as? OrderPresenter)?.createOrderWithCoupon(
                        userName, userPhone,
                        districtName, districtCode,
                        schoolId, houseId,
                        hostelId, isSetDefaultAddress,
                        stationId, takeCode,
                        idCardUrl ?: "",
                        addressId ?: "0",
                        couponId ?: "0",
                        dispatchDate?:"",dispatchTime?:""
                    )
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * After the enter animation, prefills the district from the application object's province,
     * city, district and adCode when all four are present, and loads that district's schools. It
     * also requests the default address. The price label starts at "¥0.0" until a school is
     * applied.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        val province = BaiMiApplication.instance?.province
        val city = BaiMiApplication.instance?.city
        val country = BaiMiApplication.instance?.district
        val countryId = BaiMiApplication.instance?.adCode
        if (province != null && city != null && country != null && countryId != null) {
            // Uses the same hyphen-joined form as picker choices, for example "P-C-D", while the
            // label uses spaces.
            districtName = "$province-$city-$country"
            districtCode = countryId
            requireView().findViewById<TextView>(ViewIds.tv_select_district).text = String.format("%1\$s %2\$s %3\$s", province, city, country)
            (viewModel as? OrderPresenter)?.loadSchoolList(districtCode)
        }
        (viewModel as? OrderPresenter)?.loadDefaultAddress()
        requireView().findViewById<TextView>(ViewIds.tv_order_money).text = "¥0.0"
    }

    /**
     * Code 1 receives an address from MyAddressFragment and applies it, and code 2 receives a
     * coupon from MyCouponFragment.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (data != null) {
                    val entity = data.getParcelable<AddressListEntity>("select_address")
                    applyAddress(entity)
                }
            }
            2 -> {
                if (data != null) {
                    val entity = data.getParcelable<CouponListEntity>("select_coupon")
                    requireView().findViewById<TextView>(ViewIds.tv_coupon_num).text = "已使用一张"
                    // The discounted price never drops below zero: price 10.0 with a 3.0 coupon
                    // shows 7.0, and price 2.0 with a 3.0 coupon shows 0.0.
                    val money = when ((orderMoney ?: 0.0) >= entity.money) {
                        true -> (orderMoney ?: 0.0) - entity.money
                        false -> 0.0
                    }
                    requireView().findViewById<TextView>(ViewIds.tv_order_money).text = SpannableString("¥ $money").apply { setSpan(RelativeSizeSpan(0.65f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                    setVisible(requireView().findViewById<TextView>(ViewIds.tv_reduce_money), true)
                    // The saved amount is shown through formatNumber applied to the coupon's
                    // money.
                    requireView().findViewById<TextView>(ViewIds.tv_reduce_money).text = String.format("已优惠 ¥%1\$s", formatNumber(entity.money))
                    couponId=entity.id
                }

            }
        }
    }

    override fun onSupportVisible() {
        // Until an address is applied, the default address is reloaded each time this page becomes
        // visible, and its observer applies it through applyAddress.
        super.onSupportVisible()
        if (addressId == null) (viewModel as? OrderPresenter)?.loadDefaultAddress()
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_create

    /**
     * On the first call for a dialog it builds a new adapter over the dates list, a layout
     * manager, a spacing decoration and a click handler; while the adapter exists, later calls
     * only refresh it. The row bind listener is set again on every call.
     */
    fun setupDateList(dates:ArrayList<OrderDateListEntity>){
        if (dateAdapter==null){
            dateAdapter= OrderDateAdapter(requireActivity(),dates,R.layout.item_free_classification)
            dateRecycler?.layoutManager=LinearLayoutManager(mContext)
            dateRecycler?.addItemDecoration(OrderCreateBottomSpaceDecoration())
            dateRecycler?.adapter=dateAdapter

            dateAdapter!!.setOnItemClickListener(object :ClickListeners.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    // A date click moves the highlight, drops the time adapter so setupTimeList
                    // builds a new one over this date's times, and records the date and remarks in
                    // fields and prefs.
                    dateSelectedIndex=position
                    dateAdapter?.notifyDataSetChanged()
                    timeAdapter=null
                    var  timeLists=dates[position].arr
                    dispatchDate=dates[position].dispatch_date
                    dispatchRemarks=dates[position].remarks
                    setupTimeList(timeLists)

                    prefs?.put("date",dates[position].dispatch_date)
                    prefs?.put("remake",dates[position].remarks)

                }

            })
        }else{

            dateAdapter?.notifyDataSetChanged()
        }

        // The adapter calls this for each row; the row at dateSelectedIndex gets a white
        // background and every other row gets colorE.
        dateAdapter?.setListener(object :OrderDateAdapter.DateItemClickListener{
            override fun onItemClick(holder: BaseViewHolder?, position: Int) {
                var  rlChoseSelect=holder?.getView(R.id.rl_chose_select) as RelativeLayout?
                if (rlChoseSelect!=null){
                    if (dateSelectedIndex==position){
                        rlChoseSelect.setBackgroundColor(activity!!.resources.getColor(R.color.white))
                    }else{
                        rlChoseSelect.setBackgroundColor(activity!!.resources.getColor(R.color.colorE))

                    }
                }

            }

        })

    }

    /**
     * The view model is an OrderPresenter built on the fragment context; every call site casts
     * with as?, so a different type would make those calls do nothing.
     */
    protected fun createPresenter(): OrderPresenter {
        return OrderPresenter(mContext)
    }

    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    /**
     * Reads create_type and order_id from the arguments, which must be set, as newInstance does.
     * It shows the coupon row and pay info only for type 2 and starts the address card in its
     * empty state. It routes all tappable rows to onClick and opens the preference store used for
     * the dispatch values.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener { pop() }
        // The title's right button also opens the address list with request code 1.
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setRightTitleClickListener { startForResult(MyAddressFragment(), 1) }
        createType = arguments!!.getInt("create_type")
        orderId = arguments!!.getString("order_id")
        setVisible(requireView().findViewById<FrameLayout>(ViewIds.fl_select_coupon), createType == 2)
        setVisible(requireView().findViewById<LinearLayout>(ViewIds.ll_pay_info), createType == 2)
        requireView().findViewById<Button>(ViewIds.btn_submit).setBackgroundResource(if (createType == 2) R.drawable.btn_order_create else R.drawable.btn_submit_selector)
        requireView().findViewById<RelativeLayout>(ViewIds.rl_no_default_address).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.rl_default_address).visibility = View.GONE
        setVisible(requireView().findViewById<RelativeLayout>(ViewIds.rl_take_info), false)
        requireView().findViewById<LinearLayout>(ViewIds.ll_select_district).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_select_school).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_select_building).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_select_room).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.fl_set_default).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_select_station).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.iv_id_code).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(ViewIds.fl_select_coupon).setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.btn_submit).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.ll_dispatch_time).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(ViewIds.rl_no_default_address).setOnClickListener (this)
        requireView().findViewById<RelativeLayout>(ViewIds.rl_default_address).setOnClickListener (this)

        prefs= PreferenceStore(activity,"meter")

    }

    /**
     * Same pattern as setupDateList for the time column: a new adapter is built only while
     * timeAdapter is null. Picking a time stores it, mirrors it to prefs, writes it to the
     * dispatch label and closes the dialog, dropping both adapters.
     */
    fun setupTimeList(times:ArrayList<String>?){
        if (timeAdapter==null){
            timeAdapter= ClassificationAdapter(requireActivity(), times,R.layout.item_order_time)

            timeRecycler?.layoutManager=LinearLayoutManager(mContext)
            timeRecycler?.addItemDecoration(OrderCreateBottomSpaceDecorationAlt())
            timeRecycler?.adapter=timeAdapter
            timeAdapter!!.setOnItemClickListener(object :ClickListeners.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    timeSelectedIndex=position
                    timeAdapter?.notifyDataSetChanged()
                    dispatchTime=times?.get(position)

                    prefs?.put("time",times?.get(position))
                    // For example remarks "R" and time "10:00" give "(R)  10:00".
                    requireView().findViewById<TextView>(ViewIds.tv_dispatch_time).text ="("+dispatchRemarks+")  "+dispatchTime//显示选择的时间
                    dateAdapter=null
                    timeAdapter=null
                    dispatchDialog?.dismiss()

                }

            })
        }else{
            timeAdapter?.notifyDataSetChanged()
        }

        // Set again on every call; the row at timeSelectedIndex gets colorBlue text and every
        // other row gets tab_text_color_selected.
        timeAdapter?.setListener(object :ClassificationAdapter.OnItemClickListener{
            override fun onItemClick(holder: BaseViewHolder?, position: Int) {
                var  tvClassificationName=holder?.getView(R.id.rv_classification_name) as TextView?
                if (tvClassificationName!=null){
                    if (timeSelectedIndex==position){
                        tvClassificationName.setTextColor(activity!!.resources.getColor(R.color.colorBlue))
                    }else{
                        tvClassificationName.setTextColor(activity!!.resources.getColor(R.color.tab_text_color_selected))

                    }
                }

            }

        })

    }

    companion object {
        /**
         * Wraps the arguments that initView reads as create_type and order_id.
         */
        fun newInstance(args: Bundle): OrderCreateFragment {
            val fragment = OrderCreateFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Registers one observer for each presenter output. Every asynchronous result lands in these
     * observers, which is why most of them dismiss the loading shown elsewhere.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Fires once the province, city and district lists are loaded; it builds a new district
        // picker over those lists and shows it, and later taps reuse it through showDatePicker.
        observeData((viewModel as? OrderPresenter)?.getObjectData(), object : ValueListener<Any> {
            override fun accept(t: Any) {
                mActivity.dismissLoading()
                datePicker = OptionsPickerView(mContext)
                datePicker!!.setPicker(provinceNames, cityNames, districtNames, true)
                datePicker!!.setCyclic(false, false, false)
                datePicker!!.setCancelable(false)
                datePicker!!.setOnOptionsSelectListener { options1, options2, options3 ->
                    val prevProvince = provinceNames[options1]
                    val prevCity = cityNames[options1][options2]
                    val prevCountry = districtNames[options1][options2][options3]
                    val prevCountryId = districtIds[options1][options2][options3]
                    // Picking the same district changes nothing. A new district clears school and
                    // everything below, then reloads schools; this label has no separators, unlike
                    // the spaced form used elsewhere.
                    if (districtCode != prevCountryId) {
                        requireView().findViewById<TextView>(ViewIds.tv_select_school).text = ""
                        requireView().findViewById<TextView>(ViewIds.tv_select_building).text = ""
                        requireView().findViewById<TextView>(ViewIds.tv_select_room).text = ""
                        requireView().findViewById<TextView>(ViewIds.tv_select_station).text = ""
                        schoolId = null
                        houseId = null
                        hostelId = null
                        stationId = null
                        districtName = "$prevProvince-$prevCity-$prevCountry"
                        districtCode = prevCountryId
                        requireView().findViewById<TextView>(ViewIds.tv_select_district).text = String.format("%1\$s%2\$s%3\$s", prevProvince, prevCity, prevCountry)
                        (viewModel as? OrderPresenter)?.loadSchoolList(prevCountryId)
                    }
                }
                datePicker!!.show()
            }
        })
        observeData((viewModel as? OrderPresenter)?.getDefaultAddressData(), object : ValueListener<AddressListEntity> {
            override fun accept(t: AddressListEntity?) {
                // Each emitted default address replaces the current selection through
                // applyAddress.
                applyAddress(t!!)
            }
        })
        observeData((viewModel as? OrderPresenter)?.getSchoolListData(), object : ValueListener<List<SchoolListEntity>> {
            override fun accept(t: List<SchoolListEntity>?) {
                // Applies the price of the school whose id matches schoolId, so a school prefilled
                // from an address gets its price once the list arrives; with no match nothing is
                // applied.
                if (t != null && !t.isEmpty()) {
                    val defaultEntity = t[0]
                    for (i in 0 until t.size) {
                        if (t[i].id == schoolId) applySchool(t[i])
                    }
                }
            }
        })
        observeData((viewModel as? OrderPresenter)?.getPhotoUrlData(), object : ValueListener<String> {
            override fun accept(t: String) {
                mActivity.dismissLoading()
                // Shows the uploaded image in the ID photo slot over a placeholder, and storing
                // the URL satisfies the code-or-photo check at submit.
                ToastUtils.loadImage(mContext, requireView().findViewById<ImageView>(ViewIds.iv_id_code), t, R.drawable.btn_upload_photo, 4)
                idCardUrl = t
            }
        })
        observeData((viewModel as? OrderPresenter)?.getCouponCountData(), object : ValueListener<String> {
            override fun accept(t: String?) {
                // A null or "0" count clears the label, which also keeps the coupon list from
                // opening.
                requireView().findViewById<TextView>(ViewIds.tv_coupon_num).text = if (t != null && t != "0") String.format("%1\$s张可用", t) else null
            }
        })
        observeData((viewModel as? OrderPresenter)?.getOrderInfoData(), object : ValueListener<OrderInfoEntity> {
            override fun accept(t: OrderInfoEntity) {
                mActivity.dismissLoading()
                // A free order, meaning createType 1, or status 1 goes straight to the created
                // page and replaces this one. Status 2 opens the pay dialog, and the chosen pay
                // type requests payment data for the order number. Any other status does nothing.
                if (t.status == 1 || createType == 1) {
                    val args = Bundle()
                    args.putString("order_no", t.order_number)
                    startWithPop(OrderCreatedFragment.newInstance(args))
                } else if (t.status == 2) {
                    PayDialog(mContext).create()
                            .setPrice(t.pay_price)
                            .setListener(object : PayDialog.PayDialogListener {

                                override fun onPayTypeSelected(payType: Int) {
                                    mActivity.showLoading()
                                    (viewModel as? OrderPresenter)?.loadOrderPay(t.order_number, payType)
                                }

                            })
                            .setCancelable(false)
                            .show()
                }
            }
        })
        observeData((viewModel as? OrderPresenter)?.getOrderPayData(), object : ValueListener<OrderPayEntity> {
            override fun accept(t: OrderPayEntity) {
                mActivity.dismissLoading()
                // The Alipay data is used first, WeChat only when it is absent, and with neither
                // nothing happens.
                val aliPay = t.aliPay
                val wxPay = t.wxPay
                if (aliPay != null) {
                    (viewModel as? OrderPresenter)?.startPayment(aliPay, t.orderNO)
                } else if (wxPay != null) {
                    (viewModel as? OrderPresenter)?.payWithWeChat(wxPay, t.orderNO)
                }
            }
        })
        observeData((viewModel as? OrderPresenter)?.getPayResultData(), object : ValueListener<String> {
            override fun accept(t: String) {
                // The payment result carries the order number that the created page receives.
                val args = Bundle()
                args.putString("order_no", t)
                startWithPop(OrderCreatedFragment.newInstance(args))
            }
        })
        observeData((viewModel as? OrderPresenter)?.stringValue, object : ValueListener<String> {
            override fun accept(t: String) {
                // Presenter messages end any pending loading and are shown as toasts.
                mActivity.dismissLoading()
                ToastUtils.show(mContext, t)
            }
        })

        observeData((viewModel as? OrderPresenter)?.getOrderTakeInfoData(), object : ValueListener<OrderTakeInfoEntity> {
            override fun accept(t: OrderTakeInfoEntity) {
                requireView().findViewById<TextView>(ViewIds.tv_order_take_Info).text = t.str
            }
        })
        observeData((viewModel as? OrderPresenter)?.getOrderDateListData(), object : ValueListener<List<OrderDateListEntity>> {
            override fun accept(t: List<OrderDateListEntity>) {
                // Each emission replaces the stored list. In default mode the first date and its
                // first time become the selection and the label shows "(remarks)  time"; in custom
                // mode the dialog opens once per ll_dispatch_time click. An empty list shows the
                // default label.
                dateEntities.clear()
                dateEntities.addAll(t)
                if (dateEntities.size > 0) {
                    if (dispatchType==0){
                        dispatchDate =dateEntities[0].dispatch_date
                        //给时间选择默认值
                        dispatchTime = dateEntities[0].arr?.get(0)
                        dispatchRemarks=dateEntities[0].remarks
                        requireView().findViewById<TextView>(ViewIds.tv_dispatch_time).text = "(" + dateEntities[0].remarks +")  "+ dateEntities[0].arr?.get(
                                0
                        )
                    }else{
                        if (pendingDispatchSelect){
                            pendingDispatchSelect=false
                            showDispatchDialog(dateEntities)

                        }
                    }

                } else {
                    requireView().findViewById<TextView>(ViewIds.tv_dispatch_time).text = "默认派单时间"
                }
            }
        })
    }

}
