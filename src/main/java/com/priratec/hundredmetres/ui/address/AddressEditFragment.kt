/*
 * Screen for adding or editing a recipient address made of a name, a phone number, a region, a
 * school, a building and a room. The region, school, building and room are chosen through
 * cascading pickers. Each new choice asks the presenter to load the next level and clears any
 * lower levels already chosen. The chosen values are kept in the nullable id fields, and the
 * submit handler checks them in order before calling saveAddress or saveAddressDetail. Presenter
 * results come back through the observers registered in onViewModelCreated, which build the region
 * picker, finish a save, or show a message.
 */
package com.priratec.hundredmetres.ui.address

import android.os.Bundle
import android.view.View
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.BaiMiApplication
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.AddressListEntity
import com.priratec.hundredmetres.model.BuildingListEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import kotlinx.android.synthetic.main.fragment_address_edit.*

class AddressEditFragment : MVVMFragment<AddressPresenter>(), View.OnClickListener {

    // 1 means a new address, titled and saved with saveAddress. Any other value edits the
    // parcelled address and saves with saveAddressDetail.
    private var businessType = 1
    private var address: AddressListEntity? = null
    private var districtPicker: OptionsPickerView<String>? = null
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null
    private var buildingPicker: OptionsPickerView<BuildingListEntity>? = null
    private var roomPicker: OptionsPickerView<String>? = null

    // Region kept as "province-city-county" joined by hyphens, the same form that edit mode reads
    // back from address.area.
    private var district: String? = null
    private var areaCode: String? = null
    // Null means no choice yet. Submit refuses to save while schoolId, buildingId or roomId is
    // null, so the pickers' reset logic sets these back to null.
    private var schoolId: String? = null
    private var buildingId: String? = null
    private var roomId: String? = null

    // Parallel nested lists for the three-level region picker: cities[p] belongs to provinces[p],
    // and districts[p][c] and districtCodes[p][c] line up index for index.
    private val provinces = ArrayList<String>()
    private val cities = ArrayList<List<String>>()
    private val districts = ArrayList<List<List<String>>>()
    private val districtCodes = ArrayList<List<List<String>>>()

    // Rebuilt from roomList each time the room picker opens. roomNames[s] and roomIds[s] list the
    // rooms of storeys[s] in the same order, so one pair of indices picks both the label and the
    // id.
    private val storeys = ArrayList<String>()
    private val roomNames = ArrayList<List<String>>()
    private val roomIds = ArrayList<List<String>>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_address_edit
    }

    override fun createViewModel(): AddressPresenter {
        return AddressPresenter(mContext)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })

        // Both keys are expected from the Bundle given to newInstance. A missing Bundle makes the
        // !! throw.
        businessType = arguments!!.getInt("business_type")
        address = arguments!!.getParcelable("address_data")
        title_bar.title = if (businessType == 1) "新增地址" else "编辑地址"
        ll_select_district.setOnClickListener(this)
        ll_select_school.setOnClickListener(this)
        ll_select_building.setOnClickListener(this)
        ll_select_room.setOnClickListener(this)
        fl_set_default.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    // Fields are filled here, after the enter animation, instead of in initView. In both modes the
    // method ends by loading the schools for whatever areaCode it has then, which is null for a
    // new address when the application has no complete location.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        if (businessType == 1) {// 新建
            val province = BaiMiApplication.instance?.province
            val city = BaiMiApplication.instance?.city
            val county = BaiMiApplication.instance?.district
            val code = BaiMiApplication.instance?.adCode
            // The region is prefilled only when all four location values are present, so no
            // partial region is shown.
            if (province != null && city != null && county != null && code != null) {
                district = "$province-$city-$county"
                areaCode = code
                val s = String.format("%1\$s %2\$s %3\$s", province, city, county)
                tv_select_district.text = s
            }
            fl_set_default.isSelected = true
        } else {// 编辑
            et_user_name.setText(address?.name)
            et_user_name.setSelection(et_user_name.length())
            et_user_phone.setText(address?.tel)
            et_user_phone.setSelection(et_user_phone.length())

            // For example, an area of "A-B-C" is shown as "A B C". A value with fewer than three
            // parts is shown as it is.
            val area = address?.area?.split("-")
            if (area != null && area.size >= 3) {
                tv_select_district.text = String.format("%1\$s %2\$s %3\$s", area[0], area[1], area[2])
            } else {
                tv_select_district.text = address?.area
            }
            tv_select_school.text = address?.school_name
            tv_select_building.text = address?.house_name
            // Uses the same "storey-room" form that the room picker writes. If either alias is
            // null, String.format prints "null" for it.
            tv_select_room.text = String.format("%1\$s-%2\$s", address?.storey_alias, address?.hostel_alias)
            fl_set_default.isSelected = true

            district = address?.area
            areaCode = address?.area_code
            schoolId = address?.school_id
            buildingId = address?.house_id
            roomId = address?.hostel_id

            // Loads the building and room lists for the saved ids, so those pickers have data
            // without the user choosing the school and building again.
            viewModel?.loadBuildings(schoolId)
            viewModel?.loadRooms(buildingId)
        }

        viewModel?.loadSchools(areaCode)
    }

    override fun onBackPressedSupport(): Boolean {
        // Pickers are checked in this order. The first whose isShowing is true gets dismiss(), and the
        // back press is consumed. Only when none match does the default handling run.
        return when {
            districtPicker?.isShowing() == true -> {
                districtPicker?.dismiss()
                true
            }
            schoolPicker?.isShowing() == true -> {
                schoolPicker?.dismiss()
                true
            }
            buildingPicker?.isShowing() == true -> {
                buildingPicker?.dismiss()
                true
            }
            roomPicker?.isShowing() == true -> {
                roomPicker?.dismiss()
                true
            }
            else -> super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_select_district -> showDistrictPicker()
            R.id.ll_select_school -> {
                // Each picker is created once with its select listener and then reused. setPicker
                // is called on every open so the picker shows the latest list the presenter has
                // loaded.
                val schoolList = viewModel?.schoolList?.value
                if (schoolList == null || schoolList.isEmpty()) {
                    ToastUtils.show(mContext, "所选区域暂无学校入驻")
                    return
                }
                if (schoolPicker == null) {
                    schoolPicker = OptionsPickerView(mContext)
                    schoolPicker?.setCyclic(false)
                    schoolPicker?.setCancelable(false)
                    schoolPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(optionsIndex: Int, option2Index: Int, option3Index: Int) {
                            val school = schoolPicker?.getItems()?.get(optionsIndex)
                            tv_select_school.text = school?.school_name
                            // Choosing the same school again keeps the building and room. A
                            // different school clears both, because they belonged to the old
                            // school, and loads that school's buildings.
                            if (schoolId != school?.id) {
                                tv_select_building.text = ""
                                tv_select_room.text = ""
                                buildingId = null
                                roomId = null
                                schoolId = school?.id
                                viewModel?.loadBuildings(schoolId)
                            }
                        }
                    })
                }
                schoolPicker?.setPicker(schoolList)
                schoolPicker?.show()
            }
            R.id.ll_select_building -> {
                val buildingList = viewModel?.buildingList?.value
                if (buildingList == null || buildingList.isEmpty()) {
                    ToastUtils.show(mContext, "所选学校暂无宿舍楼")
                    return
                }
                if (buildingPicker == null) {
                    buildingPicker = OptionsPickerView(mContext)
                    buildingPicker?.setCyclic(false)
                    buildingPicker?.setCancelable(false)
                    buildingPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(optionsIndex: Int, option2Index: Int, option3Index: Int) {
                            val building = buildingPicker?.getItems()?.get(optionsIndex)
                            tv_select_building.text = building?.house_name
                            // As with schools, only a different building clears the room and
                            // reloads the rooms.
                            if (buildingId != building?.id) {
                                tv_select_room.text = ""
                                roomId = null
                                buildingId = building?.id
                                viewModel?.loadRooms(buildingId)
                            }
                        }
                    })
                }
                buildingPicker?.setPicker(buildingList)
                buildingPicker?.show()
            }
            R.id.ll_select_room -> {
                val roomList = viewModel?.roomList?.value
                if (roomList == null || roomList.isEmpty()) {
                    ToastUtils.show(mContext, "所选宿舍楼暂无数据")
                    return
                }
                storeys.clear()
                roomNames.clear()
                roomIds.clear()
                for (entity in roomList) {
                    // Null aliases and ids become empty strings instead of being skipped, so the
                    // indices of the three lists stay aligned with roomList.
                    storeys.add(entity.storey_alias ?: "")
                    val room = entity.room
                    val names = ArrayList<String>()
                    val ids = ArrayList<String>()
                    if (room != null) {
                        for (it in room) {
                            names.add(it.hostel_alias ?: "")
                            ids.add(it.id ?: "")
                        }
                    }
                    roomNames.add(names)
                    roomIds.add(ids)
                }
                if (roomPicker == null) {
                    roomPicker = OptionsPickerView(mContext)
                    roomPicker?.setCyclic(false)
                    roomPicker?.setCancelable(false)
                    roomPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(optionsIndex: Int, option2Index: Int, option3Index: Int) {
                            val storey = storeys[optionsIndex]
                            // For example, storeys ["1", "2"] with roomNames [["101", "102"], []]
                            // and a pick of (0, 1) shows "1-102" and stores the second room's id.
                            // A storey with no rooms gives getOrNull a null, and the listener
                            // returns with nothing changed.
                            val name = roomNames[optionsIndex].getOrNull(option2Index) ?: return
                            val id = roomIds[optionsIndex].getOrNull(option2Index) ?: return
                            tv_select_room.text = String.format("%1\$s-%2\$s", storey, name)
                            roomId = id
                        }
                    })
                }
                // Two linked levels: the second column shows roomNames for the storey picked in
                // the first.
                roomPicker?.setPicker(storeys, roomNames, true)
                roomPicker?.show()
            }
            R.id.fl_set_default -> fl_set_default.isSelected = !fl_set_default.isSelected
            R.id.btn_submit -> {
                val userName = et_user_name.text.toString().trim()
                val userPhone = et_user_phone.text.toString().trim()
                // The first failing check shows its message and nothing is saved. areaCode is not
                // checked; it is sent as it is.
                when {
                    userName.isEmpty() -> ToastUtils.show(mContext, "请输入收货人姓名")
                    userPhone.isEmpty() -> ToastUtils.show(mContext, "请输入收货人联系电话")
                    district == null -> ToastUtils.show(mContext, "请选择所在地区")
                    schoolId == null -> ToastUtils.show(mContext, "请选择所在学校")
                    buildingId == null -> ToastUtils.show(mContext, "请选择宿舍楼号")
                    roomId == null -> ToastUtils.show(mContext, "请选择层数，寝室号")
                    else -> {
                        // Each showLoading() call here is matched by dismissLoading() in every observer below, whichever
                        // result arrives.
                        mActivity.showLoading()
                        if (businessType == 1) {
                            // The default flag is sent as 1 when fl_set_default is selected and 0
                            // otherwise. It starts selected in both modes.
                            viewModel?.saveAddress(userName, userPhone, district, areaCode, schoolId, buildingId, roomId, if (fl_set_default.isSelected) 1 else 0)
                        } else {
                            viewModel?.saveAddressDetail(address?.id, userName, userPhone, district, areaCode, schoolId, buildingId, roomId, if (fl_set_default.isSelected) 1 else 0)
                        }
                    }
                }
            }
            else -> { }
        }
    }

    // The first call loads the region data and the picker is built later by the saveResult
    // observer. Later calls just show the picker that already exists.
    private fun showDistrictPicker() {
        if (districtPicker != null) {
            districtPicker?.show()
            return
        }

        provinces.clear()
        cities.clear()
        districts.clear()
        mActivity.showLoading()
        viewModel?.loadProvinceCities(provinces, cities, districts, districtCodes)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Builds the region picker from the lists handed to loadProvinceCities, then shows it. The
        // picker is replaced each time saveResult emits.
        observeData(viewModel?.saveResult, object : ValueListener<Any> {
            override fun accept(o: Any?) {
                mActivity.dismissLoading()
                districtPicker = OptionsPickerView(mContext)
                districtPicker?.setPicker(provinces, cities, districts, true)
                districtPicker?.setCyclic(false, false, false)
                districtPicker?.setCancelable(false)
                districtPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(optionsIndex: Int, option2Index: Int, option3Index: Int) {
                        val s0 = provinces[optionsIndex]
                        val s1 = cities[optionsIndex][option2Index]
                        val s2 = districts[optionsIndex][option2Index][option3Index]
                        val s3 = districtCodes[optionsIndex][option2Index][option3Index]
                        // The cascade is keyed on the district code. Choosing the same county
                        // again leaves school, building and room alone. A new code clears all
                        // three, stores the region in its hyphen and space forms, and loads that
                        // area's schools.
                        if (areaCode != s3) {
                            tv_select_school.text = ""
                            tv_select_building.text = ""
                            tv_select_room.text = ""
                            buildingId = null
                            roomId = null
                            schoolId = null
                            district = "$s0-$s1-$s2"
                            areaCode = s3
                            tv_select_district.text = String.format("%1\$s %2\$s %3\$s", s0, s1, s2)
                            viewModel?.loadSchools(areaCode)
                        }
                    }
                })
                districtPicker?.show()
            }
        })
        // A value here ends a save: the address list is told through RxBus to refresh, and this
        // screen is popped.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(o: Any?) {
                mActivity.dismissLoading()
                RxBus.getInstance().post("refresh_address_list")
                pop()
            }
        })
        // Failures and other messages arrive as text. The screen stays open so the user can try
        // again.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(s: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, s)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Callers must put "business_type", plus "address_data" for edits, into args, because
         * initView reads these keys.
         */
        fun newInstance(args: Bundle): AddressEditFragment {
            val fragment = AddressEditFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
