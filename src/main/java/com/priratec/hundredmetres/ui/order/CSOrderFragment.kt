/*
 * Shows a school selector above tabbed order pages with count badges, and an OrderPresenter drives
 * it. The school list is requested on lazy initialization. When the list arrives, the first school
 * is selected and announced as a sticky SelectSchoolEvent, and the pager and tabs are built before
 * order counts are loaded. Picking another school repeats the announcement and reloads the counts,
 * and each count result updates the three tab badges.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.OrderPagerAdapter2
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderNumEntity
import com.priratec.hundredmetres.model.SchoolListEntity
import com.priratec.hundredmetres.model.event.SelectSchoolEvent

/**
 * 驿站工作台
 **/
class CSOrderFragment : MVVMFragment<OrderPresenter>() {

    /**
     * Built on the first tap of the school selector and then reused, so its select listener is
     * attached only once.
     */
    private var schoolPicker: OptionsPickerView<SchoolListEntity>? = null
    private var pagerAdapter: OrderPagerAdapter2? = null
    /**
     * Id of the school currently shown; it is sent in SelectSchoolEvent and passed to
     * loadCSOrderNum.
     */
    private var selectedSchoolId: String? = null

    /**
     * Arrival of the requested school list drives the rest of the setup in onViewModelCreated.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        (viewModel as OrderPresenter?)?.loadCSSchoolList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cs_order
    }

    override fun createViewModel(): OrderPresenter {
        return OrderPresenter(this.mContext)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        // The back arrow pops the parent fragment, so this fragment must be hosted inside a
        // BaseFragment or the cast fails.
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (parentFragment as BaseFragment).pop()
            }
        })

        requireView().findViewById<AppTitleBar>(R.id.title_bar).setTitle("驿站工作台")

        requireView().findViewById<TextView>(R.id.tv_select_school).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val schoolList = (viewModel as OrderPresenter?)?.getSchoolListData()?.value
                // If no list is loaded, or the list is empty, a toast is shown instead of the
                // picker.
                if (schoolList != null && !schoolList.isEmpty()) {
                    if (schoolPicker == null) {
                        schoolPicker = OptionsPickerView(this@CSOrderFragment.mContext)
                        schoolPicker?.setCyclic(false)
                        schoolPicker?.setCancelable(false)
                        schoolPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                            override fun onOptionsSelect(firstIndex: Int, secondIndex: Int, thirdIndex: Int) {
                                // Only the first column index is used, because the picker is given
                                // a single-level list.
                                val selectedSchool = schoolPicker?.getItems()?.get(firstIndex)
                                this@CSOrderFragment.requireView().findViewById<TextView>(R.id.tv_select_school).text = selectedSchool?.school_name
                                selectedSchoolId = selectedSchool?.id

                                // Broadcasting the new id through postSticky and then reloading
                                // counts keeps other listeners and the tab badges on the same
                                // school.
                                val event = SelectSchoolEvent()
                                event.schoolId = selectedSchoolId
                                RxBus.getInstance().postSticky(event)

                                (viewModel as OrderPresenter?)?.loadCSOrderNum(selectedSchoolId)
                            }
                        })
                    }

                    // Items are reset on every open, so the picker shows the latest school list.
                    schoolPicker?.setPicker(schoolList)
                    schoolPicker?.show()
                } else {
                    ToastUtils.show(this@CSOrderFragment.mContext, "驿站下暂无学校入驻")
                }
            }
        })
    }

    /**
     * 初始化ViewModelData
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData((viewModel as OrderPresenter?)?.getSchoolListData(), object : ValueListener<List<SchoolListEntity>> {
            override fun accept(value: List<SchoolListEntity>?) {
                // Each non-empty list selects its first school by default and broadcasts it; a
                // null or empty list changes nothing.
                if (value != null && value.isNotEmpty()) {
                    val firstSchool = value[0]
                    this@CSOrderFragment.requireView().findViewById<TextView>(R.id.tv_select_school).text = firstSchool.school_name
                    selectedSchoolId = firstSchool?.id

                    val event = SelectSchoolEvent()
                    event.schoolId = selectedSchoolId
                    RxBus.getInstance().postSticky(event)

                    // The pager, the tab binding and the first count load happen only once; later
                    // list updates reset the label and the event but do not reload counts.
                    if (pagerAdapter == null) {
                        pagerAdapter = OrderPagerAdapter2(childFragmentManager)
                        requireView().findViewById<ViewPager>(R.id.vp_order)
                            .setAdapter(pagerAdapter)

                        requireView().findViewById<ScaleTabLayout>(R.id.tab_order)
                            .setViewPager(requireView().findViewById(R.id.vp_order))

                        (viewModel as OrderPresenter?)?.loadCSOrderNum(selectedSchoolId)
                    }
                }
            }
        })

        observeData((viewModel as OrderPresenter?)?.getOrderNumData(), object : ValueListener<OrderNumEntity> {
            override fun accept(value: OrderNumEntity?) {
                // Badges at tab positions 0, 1 and 2 take the waiting-for-sorting, in-transport
                // and delivery counts, in that order.
                requireView().findViewById<ScaleTabLayout>(R.id.tab_order)
                    .setBadgeNum(0, value!!.wait_sorting_num)

                requireView().findViewById<ScaleTabLayout>(R.id.tab_order)
                    .setBadgeNum(1, value!!.transport_num)

                requireView().findViewById<ScaleTabLayout>(R.id.tab_order)
                    .setBadgeNum(2, value!!.delivery_num)
            }
        })
    }

    override fun onBackPressedSupport(): Boolean {
        // Back first closes a visible picker and consumes the event; otherwise normal back
        // handling applies.
        if (schoolPicker != null && schoolPicker!!.isShowing()) {
            schoolPicker!!.dismiss()
            return true
        }

        return super.onBackPressedSupport()
    }

    companion object Factory {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): CSOrderFragment {
            val args = Bundle()
            val fragment = CSOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
