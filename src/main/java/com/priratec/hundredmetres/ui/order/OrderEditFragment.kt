/*
 * Lets the user edit an existing order and resubmit it through an OrderPresenter. Once the enter
 * animation ends, the fragment requests the order; the order-info observer fills the form, copies
 * the building, room, station, school and image ids into fields, and then requests the building,
 * room, station and take-info lists. The building, room and station pickers read those lists on
 * tap and overwrite the ids, and choosing a new building also clears the room. A dispatch-time
 * dialog and a photo upload adjust the remaining fields. Submit validates the fields and calls
 * updateOrder, and the objectValue and stringValue observers close the loading state.
 */
package com.priratec.hundredmetres.ui.order

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.ClassificationAdapter
import com.priratec.hundredmetres.adapter.OrderDateAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.OrderDateListEntity
import com.priratec.hundredmetres.model.OrderInfoEntity
import com.priratec.hundredmetres.model.OrderTakeInfoEntity
import com.priratec.hundredmetres.model.RoomListEntity
import com.priratec.hundredmetres.model.StationListEntity
import com.priratec.hundredmetres.widget.dialog.DispatchTimeDialog
import kotlinx.android.synthetic.main.fragment_order_edit.*
import java.io.File

class OrderEditFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {
    /**
     * Read from the "order_no" argument and passed to loadOrderInfo; it is separate from
     * orderNumber, which comes back in the loaded order and is the value sent to updateOrder.
     */
    private var orderNo: String? = null
    private var dispatchTimeRecycler: RecyclerView? = null
    private var dispatchDataRecycler: RecyclerView? = null
    private var dateAdapter: OrderDateAdapter? = null
    private var timeAdapter: ClassificationAdapter? = null
    private var dispatchDialog: DispatchTimeDialog? = null
    /**
     * Positions highlighted in the dialog's date and time lists; the adapters' listeners compare
     * each position against these to colour rows, and showDispatchDialog resets both to 0.
     */
    private var selectedDateIndex = 0
    private var selectedTimeIndex = 0
    /**
     * Seeded from the loaded order, replaced by the first date and first time when the dialog
     * opens, and then by taps; submit sends an empty string for either one when it is null.
     */
    private var dispatchDate: String? = null
    private var dispatchTime: String? = null
    /**
     * Remarks of the currently chosen date, shown in parentheses before the time once a time is
     * tapped.
     */
    private var remarks: String? = null

    /**
     * Each picker is created on its first tap and reused afterwards; onBackPressedSupport checks
     * all three so that Back closes an open picker.
     */
    private var buildingPicker: OptionsPickerView<BuildingListEntity>? = null
    private var stationPicker: OptionsPickerView<StationListEntity>? = null
    private var roomPicker: OptionsPickerView<String>? = null

    /**
     * Ids of the current choices, seeded by the order-info observer and changed by the pickers;
     * submit stops while buildingId, roomId or stationId is null, and the dispatch-time row needs
     * schoolId.
     */
    private var schoolId: String? = null
    private var buildingId: String? = null
    private var roomId: String? = null
    private var stationId: String? = null
    private var orderNumber: String? = null
    private var editType = 1
    /**
     * Parallel lists rebuilt on every room-picker tap: storeys[i] is a floor label, and
     * hostels[i][j] and roomIds[i][j] are the label and id of room j on that floor, so the
     * picker's two indexes address all three.
     */
    private val storeys: ArrayList<String> = ArrayList()
    private val hostels: ArrayList<List<String>> = ArrayList()
    private val roomIds: ArrayList<List<String>> = ArrayList()

    /**
     * URL of the take-code photo, taken from the order and then from each upload; submit accepts
     * either this or a typed take code.
     */
    private var takeCodeImage: String? = null
    /**
     * Both gate the date-list observer: the dispatch-time row sets timeUpdateFlag to 1 and
     * firstLoad to true, and the first non-empty list clears firstLoad so later emissions do not
     * reopen the dialog.
     */
    private var timeUpdateFlag = 0
    private var firstLoad = true

    /**
     * One list kept for the fragment's lifetime; the date-list observer clears and refills it and
     * then hands it to showDispatchDialog.
     */
    private var dispatchDates: ArrayList<OrderDateListEntity> = ArrayList()

    /**
     * Requires a non-empty list, because element 0 is read; the observer calls this only when the
     * size is above 0. Any earlier dialog is dismissed and replaced, and the recycler views are
     * looked up in the new dialog before the adapters are built.
     */
    private fun showDispatchDialog(dispatchDates: ArrayList<OrderDateListEntity>) {
        selectedDateIndex = 0
        selectedTimeIndex = 0
        if (dispatchDialog != null) {
            dispatchDialog?.dismiss()
            dispatchDialog = null
        }
        dispatchDialog = DispatchTimeDialog(activity)
        dispatchDataRecycler = dispatchDialog?.findViewById(R.id.rv_dispatch_data)
        dispatchTimeRecycler = dispatchDialog?.findViewById(R.id.rv_dispatch_time)
        // The adapters are nulled whenever the dialog closes (in onClose and on a time tap), so
        // these calls build new adapters bound to this dialog's recycler views instead of only
        // refreshing the old ones.
        initDateList(dispatchDates)
        // The times come from the first date, since selectedDateIndex was just reset to 0, and the
        // first time is preselected; if arr is null, dispatchTime becomes null.
        val times = dispatchDates[selectedDateIndex].arr
        initTimeList(times)
        dispatchTime = times?.get(0)
        dispatchDate = dispatchDates[0].dispatch_date
        remarks = dispatchDates[0].remarks
        // onClose nulls both adapters before dismissing, for the same rebuild reason as above, and
        // leaves the chosen date and time as they are.
        dispatchDialog?.setListener(object : DispatchTimeDialog.OnDispatchTimeListener {
            override fun onClose() {
                dateAdapter = null
                timeAdapter = null
                dispatchDialog?.dismiss()
            }
        })
        // Tapping outside or pressing Back does not close the dialog; it ends only through onClose
        // or a time tap.
        dispatchDialog?.setCancelable(false)
        dispatchDialog?.setCanceledOnTouchOutside(false)
        dispatchDialog?.show()
    }

    /**
     * 显示选择证件照弹窗
     */
    private fun showPhotoPicker() {
        // Camera needs the CAMERA permission and the album needs the storage group. On a grant,
        // the matching picker starts; on a denial, a dialog whose positive button opens the app's
        // permission settings is shown.
        ActionSheetDialog(context)
            .builder()
            .addSheetItem("拍照", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(position: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                startCamera()
                            }

                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                ConfirmDialogBuilder(context)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_camera_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(
                                        "带我去设置",
                                        object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                XXPermissions.gotoPermissionSettings(context)
                                            }
                                        })
                                    .show()
                            }
                        })
                }
            })
            .addSheetItem("从相册选择", "#333333", object : ActionSheetDialog.OnSheetItemClickListener {
                override fun onClick(position: Int) {
                    XXPermissions.with(mActivity)
                        .permission(Permission.Group.STORAGE)
                        .request(object : OnPermission {

                            // The all flag is not checked, so startAlbum runs whenever this
                            // callback fires, even if only part of the storage group was granted.
                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                startAlbum()
                            }

                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                ConfirmDialogBuilder(context)
                                    .builder()
                                    .setTitle("温馨提示")
                                    .setMessage(getString(R.string.apply_permission_storage_hint))
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(
                                        "带我去设置",
                                        object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                XXPermissions.gotoPermissionSettings(context)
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
     * Both branches show loading and upload the file with type "2"; the photo-URL observer later
     * dismisses the loading and stores the returned URL.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> { //相机拍摄结果
                if (cameraFile != null && cameraFile.exists()) {
                    LogUtil.log("相机拍摄图片路径>>>" + cameraFile.absolutePath)
                    mActivity.showLoading()
                    (viewModel as OrderPresenter?)?.uploadPhoto(cameraFile, "2")
                }
            }
            3 -> { //相册选择结果
                if (data != null) {
                    val mAlbumFiles =
                        data.getParcelableArrayListExtra<Album>("select_result")
                    // Only the first selected album item is uploaded; a null or empty selection
                    // does nothing.
                    if (mAlbumFiles != null && !mAlbumFiles.isEmpty()) {
                        val path = mAlbumFiles[0].path
                        LogUtil.log("选择的相册路径>>>$path")
                        mActivity.showLoading()
                        (viewModel as OrderPresenter?)?.uploadPhoto(File(path), "2")
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * Back closes the first open picker, checking building, then room, then station, and returns
     * true; only when none is showing does the base class handle it.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (buildingPicker?.isShowing == true) {
            buildingPicker?.dismiss()
            true
        } else if (roomPicker?.isShowing == true) {
            roomPicker?.dismiss()
            true
        } else if (stationPicker?.isShowing == true) {
            stationPicker?.dismiss()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Checks run in order and stop at the first failure with a toast. Name and phone come
            // from the editable fields.
            R.id.btn_submit -> {
                val name = et_user_name.text.toString().trim()
                val tel = et_user_phone.text.toString().trim()
                val takeCode = et_take_code.text.toString().trim()

                if (name.isEmpty()) {
                    ToastUtils.show(context, "请输入收货人姓名")
                    return
                }
                if (tel.isEmpty()) {
                    ToastUtils.show(context, "请输入收货人联系电话")
                    return
                }
                if (buildingId == null) {
                    ToastUtils.show(context, "请选择宿舍楼号")
                    return
                }
                if (roomId == null) {
                    ToastUtils.show(context, "请选择层数，寝室号")
                    return
                }
                if (stationId == null) {
                    ToastUtils.show(context, "请选择取件驿站")
                    return
                }
                // The check passes when either a typed take code or a loaded or uploaded image URL
                // is present.
                if (takeCode.isEmpty() && takeCodeImage == null) {
                    ToastUtils.show(context, "请输入取件码或上传身份码")
                    return
                }
                // The loading is dismissed by the objectValue observer, which also pops the
                // fragment, or by the stringValue observer, which shows the presenter's message.
                mActivity.showLoading()
                (viewModel as OrderPresenter?)?.updateOrder(
                    name, tel, buildingId, roomId,
                    if (fl_set_default.isSelected) 1 else 0, stationId, takeCode,
                    takeCodeImage, "0", orderNumber, dispatchDate ?: "",
                    dispatchTime ?: ""
                )
            }
            R.id.fl_set_default -> {
                // Toggles the selected state, which submit turns into 1 (selected) or 0.
                fl_set_default.isSelected = !fl_set_default.isSelected
            }
            R.id.iv_id_code -> showPhotoPicker()
            // The flags that let the date-list observer open the dialog are set before the
            // request, and they are set even when schoolId is null and the request is skipped.
            R.id.ll_dispatch_time_upd -> {
                firstLoad = true
                timeUpdateFlag = 1
                if (schoolId == null) {
                    ToastUtils.show(context, "请选择所在学校")
                    return
                }
                (viewModel as OrderPresenter?)?.loadSearchPrompts(schoolId)
            }
            R.id.ll_select_building -> {
                // Reads the presenter's current value instead of loading a list; that value holds
                // whatever arrived after loadBuildings, which the order-info observer calls.
                val buildings = (viewModel as OrderPresenter?)?.getBuildingListData()?.value
                if (buildings == null || buildings.isEmpty()) {
                    ToastUtils.show(context, "所选学校暂无宿舍楼")
                    return
                }

                // The picker is built once, and its listener reads the picker's own items, so the
                // setPicker call below keeps the selection in step with the latest list.
                if (buildingPicker == null) {
                    buildingPicker = OptionsPickerView(context)
                    buildingPicker?.setCyclic(false)
                    buildingPicker?.setLinkage(false)
                    buildingPicker?.setOnOptionsSelectListener { options1, _, _ ->
                        val building = buildingPicker?.getItems()?.get(options1)
                        tv_select_building.text = building?.house_name
                        // Only a different building clears the room and reloads rooms; picking the
                        // same one again keeps the room. Example: with building A and room 3
                        // chosen, picking B empties the room text, sets roomId to null and
                        // requests B's rooms.
                        if (buildingId != building?.id) {
                            tv_select_room.text = ""
                            roomId = null
                            buildingId = building?.id
                            (viewModel as OrderPresenter?)?.loadRooms(buildingId)
                        }
                    }
                }
                buildingPicker?.setPicker(buildings)
                buildingPicker?.show()
            }
            R.id.ll_select_room -> {
                val rooms = (viewModel as OrderPresenter?)?.getRoomListData()?.value

                if (rooms == null || rooms.isEmpty()) {
                    ToastUtils.show(context, "所选宿舍楼暂无数据")
                    return
                }

                // Rebuilt from the current room list on every tap; the listener, created once,
                // indexes these same list objects, so it sees the new contents.
                storeys.clear()
                hostels.clear()
                roomIds.clear()

                var roomList: List<RoomListEntity.Room>?
                for (roomEntity in rooms) {
                    // A null alias or id becomes an empty string, so that every floor row keeps
                    // its labels and ids at the same indexes.
                    storeys.add(roomEntity.storey_alias ?: "")
                    roomList = roomEntity.room
                    val hostelList: MutableList<String> = ArrayList()
                    val ids: MutableList<String> = ArrayList()
                    if (roomList != null) {
                        for (room in roomList) {
                            hostelList.add(room.hostel_alias ?: "")
                            ids.add(room.id ?: "")
                        }
                    }
                    hostels.add(hostelList)
                    roomIds.add(ids)
                }

                if (roomPicker == null) {
                    roomPicker = OptionsPickerView(context)
                    roomPicker?.setCyclic(false)
                    roomPicker?.setLinkage(false)
                    roomPicker?.setOnOptionsSelectListener { options1, option2, _ ->
                        val storeyStr = storeys[options1]
                        val hostelStr = hostels[options1][option2]
                        val id = roomIds[options1][option2]
                        // Shown as storey-hostel; for example, storey "3F" and hostel "301" give
                        // "3F-301".
                        tv_select_room.text = String.format("%1\$s-%2\$s", storeyStr, hostelStr)
                        roomId = id
                    }
                }
                roomPicker?.setPicker(storeys, hostels, true)
                roomPicker?.show()
            }
            R.id.ll_select_station -> {
                val stations = (viewModel as OrderPresenter?)?.getStationListData()?.value
                if (stations == null || stations.isEmpty()) {
                    ToastUtils.show(context, "所选学校暂无驿站")
                    return
                }
                if (stationPicker == null) {
                    stationPicker = OptionsPickerView(context)
                    stationPicker?.setCyclic(false)
                    stationPicker?.setLinkage(false)
                    // Picking a station changes only the station; the building and room are left
                    // as they are.
                    stationPicker?.setOnOptionsSelectListener { options1, _, _ ->
                        val station = stationPicker?.getItems()?.get(options1)
                        tv_select_station.text = station?.station_name
                        stationId = station?.id
                    }
                }
                stationPicker?.setPicker(stations)
                stationPicker?.show()
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The order is requested only after the enter animation ends; the order-info observer
     * dismisses the loading.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mActivity.showLoading()
        (viewModel as OrderPresenter?)?.loadOrderInfo(orderNo)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_edit
    }

    /**
     * Builds the adapter and sets up the recycler only while dateAdapter is null; otherwise it
     * only refreshes. A tap records the index, redraws to move the highlight, updates dispatchDate
     * and remarks, and rebuilds the time list; dispatchTime keeps its old value until a time is
     * tapped.
     */
    fun initDateList(dates: ArrayList<OrderDateListEntity>?) {
        if (dateAdapter == null) {
            dateAdapter = OrderDateAdapter(activity, dates, R.layout.item_free_classification)
            dispatchDataRecycler?.layoutManager = LinearLayoutManager(context)
            dispatchDataRecycler?.addItemDecoration(DateItemDecoration())
            dispatchDataRecycler?.adapter = dateAdapter
            dateAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    selectedDateIndex = position
                    dateAdapter?.notifyDataSetChanged()
                    // Nulling timeAdapter makes initTimeList create a fresh adapter for the tapped
                    // date's times instead of refreshing the previous date's list.
                    timeAdapter = null
                    val times = dates?.get(position)?.arr
                    dispatchDate = dates?.get(position)?.dispatch_date
                    remarks = dates?.get(position)?.remarks
                    initTimeList(times)
                }
            })
        } else {
            dateAdapter?.notifyDataSetChanged()
        }

        // Replaced on every call; for each holder and position it receives, it paints the selected
        // date's row white and the other rows colorE.
        dateAdapter?.setListener(object : OrderDateAdapter.DateItemClickListener{
            override fun onItemClick(holder: BaseViewHolder?, position: Int) {
                val relat = holder?.getView(R.id.rl_chose_select) as RelativeLayout?
                if(selectedDateIndex == position) {
                    relat?.setBackgroundColor(activity.resources.getColor(R.color.white))
                } else {
                    relat?.setBackgroundColor(activity.resources.getColor(R.color.colorE))
                }
            }
        })
    }

    /**
     * Uses the same build-or-refresh pattern. A tap records the time, writes "(remarks)  time"
     * into the dispatch-time row (for example remarks "AM" and time "10:00" give "(AM)  10:00"),
     * nulls both adapters and dismisses the dialog.
     */
    fun initTimeList(times: ArrayList<String>?) {
        if (timeAdapter == null) {
            timeAdapter = ClassificationAdapter(activity, times,  R.layout.item_order_time)
            dispatchTimeRecycler?.layoutManager = LinearLayoutManager(context)
            dispatchTimeRecycler?.addItemDecoration(TimeItemDecoration())
            dispatchTimeRecycler?.adapter = timeAdapter
            timeAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    selectedTimeIndex = position
                    timeAdapter?.notifyDataSetChanged()
                    dispatchTime = times?.get(position)
                    tv_dispatch_time_upd.text = "("+remarks+")  " + dispatchTime
                    dateAdapter = null
                    timeAdapter = null
                    dispatchDialog?.dismiss()
                }
            })
        } else {
                timeAdapter?.notifyDataSetChanged()
        }

        // Replaced on every call; the selected time's text is drawn in colorBlue and the other
        // times in tab_text_color_selected.
        timeAdapter?.setListener(object : ClassificationAdapter.OnItemClickListener{
            override fun onItemClick(holder: BaseViewHolder?, position: Int) {
            val timeText = holder?.getView(R.id.rv_classification_name) as TextView?
                if(selectedTimeIndex == position) {
                    timeText?.setTextColor(activity.resources.getColor(R.color.colorBlue))
                }else {
                    timeText?.setTextColor(activity.resources.getColor(R.color.tab_text_color_selected))
                }
            }
        })
    }


    /**
     * Used by createViewModel; every viewModel access in this class casts it to OrderPresenter.
     */
    protected fun createPresenter(): OrderPresenter {
        return OrderPresenter(context)
    }

    protected override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        // The arguments must have been set, as newInstance does, or !! throws here.
        editType = arguments!!.getInt("edit_type")
        orderNo = arguments!!.getString("order_no")

        ll_select_building.setOnClickListener(this)
        ll_select_room.setOnClickListener(this)
        fl_set_default.setOnClickListener(this)
        ll_select_station.setOnClickListener(this)
        iv_id_code.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        ll_dispatch_time_upd.setOnClickListener(this)
    }

    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    /**
     * Registers one observer for each presenter stream; order info then drives the later list
     * loads.
     */
    protected override fun onViewModelCreated() {
        super.onViewModelCreated()
        val viewModel = viewModel as OrderPresenter?

        observeData(viewModel?.getOrderInfoData(), object : ValueListener<OrderInfoEntity> {
            override fun accept(orderInfo: OrderInfoEntity?) {
                mActivity.dismissLoading()
                // The value is dereferenced with !!, so a null emission throws instead of leaving
                // the form blank.
                et_user_name.setText(orderInfo!!.name)
                et_user_name.setSelection(et_user_name.length())
                et_user_phone.setText(orderInfo!!.tel)
                et_user_phone.setSelection(et_user_phone.length())
                tv_order_name.text = orderInfo!!.name
                tv_order_tel.text = orderInfo!!.tel
                tv_order_address.text= orderInfo!!.school_name+orderInfo!!.house_name+ String.format(
                    "%1\$s-%2\$s",
                    orderInfo!!.storey_alias,
                    orderInfo!!.hostel_alias
                )
                tv_dispatch_time_upd.text = orderInfo!!.dispatch_date+"     "+orderInfo!!.dispatch_time

                // Splits on "-": three or more parts are shown as the first three joined by spaces
                // ("A-B-C" gives "A B C"), and anything else is shown as the raw string.
                val area: List<String>? = orderInfo!!.area?.split("-")
                if (area == null || area!!.size < 3) {
                    tv_select_district.text = orderInfo!!.area
                } else {
                    tv_select_district.text = String.format(
                        "%1\$s %2\$s %3\$s", area[0],
                        area[1], area[2]
                    )
                }


                tv_select_school.text = orderInfo!!.school_name
                tv_select_building.text = orderInfo!!.house_name
                tv_select_room.text = String.format(
                    "%1\$s-%2\$s",
                    orderInfo!!.storey_alias,
                    orderInfo!!.hostel_alias
                )
                tv_select_station.text = orderInfo!!.station_name
                et_take_code.setText(orderInfo!!.take_code)
                et_take_code.setSelection(et_take_code.length())

                ToastUtils.loadImage(
                    context, iv_id_code, orderInfo!!.take_img,
                    R.drawable.btn_upload_photo, 4
                )

                // These are copied so that submit can resend unchanged choices; buildingId is set
                // before loadRooms below, which uses it.
                buildingId = orderInfo!!.house_id
                roomId = orderInfo!!.hostel_id
                stationId = orderInfo!!.station_id
                takeCodeImage = orderInfo!!.take_img
                orderNumber = orderInfo!!.order_number
                schoolId = orderInfo!!.school_id
                dispatchDate = orderInfo!!.dispatch_date
                dispatchTime = orderInfo!!.dispatch_time
                viewModel?.loadBuildings(orderInfo!!.school_id)
                viewModel?.loadRooms(buildingId)
                viewModel?.loadStations(orderInfo!!.school_id)
                viewModel?.loadTakeInfo(orderInfo!!.school_id)
            }
        })

        observeData(viewModel?.getPhotoUrlData(), object : ValueListener<String> {
            override fun accept(url: String?) {
                mActivity.dismissLoading()
                ToastUtils.loadImage(context, iv_id_code, url, R.drawable.btn_upload_photo, 4)
                // Replaces any earlier image URL, so submit sends the latest upload.
                takeCodeImage = url
            }
        })
        observeData(viewModel?.getOrderTakeInfoData(), object : ValueListener<OrderTakeInfoEntity> {
            override fun accept(orderTakeInfoEntity: OrderTakeInfoEntity?) {
                tv_order_take_Info_upd.text = orderTakeInfoEntity!!.str
            }
        })

        observeData(viewModel?.getOrderDateListData(), object : ValueListener<List<OrderDateListEntity>> {
            override fun accept(orderDateList: List<OrderDateListEntity>?) {
                // Refilled on every emission; an empty list shows the default-time text instead of
                // opening the dialog.
                dispatchDates.clear()
                dispatchDates.addAll(orderDateList!!)
                if (dispatchDates.size > 0) {
                    if (timeUpdateFlag!=0) {
                        if (firstLoad) {
                            firstLoad = false
                            showDispatchDialog(dispatchDates)
                        }
                    }
                } else {
                    tv_dispatch_time_upd.setText("默认派单时间")
                }
            }
        })

        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(o: Any?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, "修改成功")
                // Any value on this stream is treated as success: it closes the loading, shows a
                // toast and leaves the screen.
                pop()
            }
        })
        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(msg: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, msg)
            }
        })
    }

    companion object {
        /**
         * The bundle must carry "edit_type" and "order_no", which initView reads.
         */
        fun newInstance(args: Bundle): OrderEditFragment {
            val fragment = OrderEditFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
