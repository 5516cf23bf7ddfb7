/*
 * Shows a plan screen with a month calendar that marks each day's plan status, a two-position tab,
 * and a list of plans for the selected day. Tab selection, day selection and month changes call
 * the presenter's load methods, and the session user's type decides which method is called.
 * Results come back through presenter values observed in onViewModelCreated, which update the
 * calendar marks, refill plansList or show a toast. The list adapter is built once around
 * plansList, which is then cleared and refilled in place before each notifyDataSetChanged.
 */
package com.priratec.hundredmetres.ui.home

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.formatDate
import com.priratec.hundredmetres.formatMonth
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.adapter.PlansListAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.PlansDateEntity
import com.priratec.hundredmetres.model.PlansListEntity
import com.priratec.hundredmetres.widget.CustomCalendarView
import kotlinx.android.synthetic.main.fragment_plans.*
import java.util.ArrayList

class PlansFragment : MVVMFragment<PlansPresenter>(), View.OnClickListener {

    /**
     * The same instance is passed to the adapter on first setup and is afterwards only cleared and
     * refilled, never replaced.
     */
    private val plansList = ArrayList<PlansListEntity>()
    private var adapter: PlansListAdapter? = null
    /**
     * The RecyclerView holds this wrapper rather than adapter, so refreshes are notified through
     * it and it supplies layout_plans_empty_view.
     */
    private var emptyAdapter: EmptyStateAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_plans
    }

    override fun createViewModel(): PlansPresenter {
        return PlansPresenter(context)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Every request below sends tab position 0 as begin 1 and position 1 as begin 2.
        val tabs = arrayOf("上午", "下午")
        tab_plans.setTabData(tabs)
        tab_plans.setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelect(position: Int) {
                requestPlans(if (position == 0) 1 else 2)
            }

            // Reselecting the current tab does not reload anything.
            override fun onTabReselect(position: Int) {

            }
        })

        calendar_view.setOnCalendarSelectListener(object : CustomCalendarView.CalendarSelectListener {
            // Reloads only the selected day's list, not the month's date statuses. Roles other
            // than 3, 4 and 5 load nothing.
            override fun onDaySelected() {
                val role = UserSession.userInfo.type
                val time = calendar_view.selectDay
                val currentTab = tab_plans.currentTab
                when (role) {
                    3 -> viewModel?.loadTmPlansList(time.formatDate(), if (currentTab == 0) 1 else 2)
                    4 -> viewModel?.loadDmPlansList(time.formatDate(), if (currentTab == 0) 1 else 2)
                    5 -> viewModel?.loadTamPlansList(time.formatDate(), if (currentTab == 0) 1 else 2)
                    else -> {
                    }

                }

            }

            // Goes through requestPlans so both the new month's statuses and the selected day's
            // list are reloaded for the current tab.
            override fun onMonthChanged() {
                val begin = tab_plans.currentTab
                requestPlans(if (begin == 0) 1 else 2)
            }
        })
        // The first load uses the default begin of 1, the value for tab position 0.
        requestPlans()
    }

    /**
     * Sends two requests: date statuses for the selected month and the plan list for the selected
     * day. For example, role 4 on tab position 1 calls loadPlansDateList(month, 2, 2) and then
     * loadDmPlansList(day, 2). For any other role the date request still goes out with type -1,
     * but no list request is made.
     */
    private fun requestPlans(begin: Int = 1) {
        val role = UserSession.userInfo.type
        val selectMonth = calendar_view.selectMonth
        viewModel?.apply {
            val month = selectMonth.formatMonth()
            // User types 3, 4 and 5 map to plan types 1, 2 and 3
            val time = when (role) {
                3 -> 1
                4 -> 2
                5 -> 3
                else -> -1
            }
            loadPlansDateList(month, begin, time)
        }
        // This is the selected day, separate from the plan type held in the time inside apply.
        val time = calendar_view.selectDay
        when (role) {
            3 -> viewModel?.loadTmPlansList(time.formatDate(), begin)
            4 -> viewModel?.loadDmPlansList(time.formatDate(), begin)
            5 -> viewModel?.loadTamPlansList(time.formatDate(), begin)
            else -> {
            }
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        // From API 19 the title bar is moved down by the status bar height. The cast requires
        // fl_title_bar's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val topMargin = DeviceUtils.getStatusBarHeight(context)
            (fl_title_bar.layoutParams as LinearLayout.LayoutParams)
                    .topMargin = topMargin
        }
        iv_title_back.setOnClickListener(this)
        iv_arrow_down.setOnClickListener(this)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getPlansDateList(), object : ValueListener<List<PlansDateEntity>> {
            override fun accept(t: List<PlansDateEntity>?) {
                t?.forEach {
                    // Calendar marks are keyed by day-of-month text. The last two characters are
                    // kept and a leading zero is dropped, so a value ending in "07" becomes "7"
                    // and one ending in "15" stays "15". Null becomes "", and strings shorter than
                    // two characters pass through unchanged.
                    var tag = it.arrange_date ?: ""
                    if (tag.length >= 2) {
                        tag = tag.substring(tag.length - 2, tag.length)
                        if (tag.startsWith("0")) {
                            tag = tag.substring(tag.length - 1, tag.length)
                        }
                    }
                    calendar_view.setDateStatus(tag, it.status)
                }
            }
        })

        observeData(viewModel?.getPlansList(), object : ValueListener<List<PlansListEntity>> {
            override fun accept(t: List<PlansListEntity>?) {
                // Clearing first drops stale plans even when the new result adds nothing.
                plansList.clear()
                plansList.addAllIfNotEmpty(t)
                setupRecyclerView(plansList)
            }
        })
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(t: String?) {
                ToastUtils.show(context, t)
            }
        })
    }


    private fun setupRecyclerView(list: ArrayList<PlansListEntity>) {
        // The first result builds the adapter, layout manager and empty-state wrapper. Later
        // results only notify the wrapper.
        if (adapter == null) {
            adapter = PlansListAdapter(context, list, R.layout.list_item_plans)
            rv_plans_list.layoutManager = LinearLayoutManager(context)
            emptyAdapter = EmptyStateAdapter(context, adapter)
            emptyAdapter?.setEmptyView(R.layout.layout_plans_empty_view)
            rv_plans_list.adapter = emptyAdapter
        } else {
            emptyAdapter?.notifyDataSetChanged()
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                (parentFragment as BaseFragment).pop()
            }
            R.id.iv_arrow_down -> {
                // The arrow is rotated 180 degrees while the calendar is hidden and 0 while it is
                // shown.
                if (calendar_view.visibility == View.VISIBLE) {
                    iv_arrow_down.rotation = 180f
                    calendar_view.setVisible(false)
                } else {
                    iv_arrow_down.rotation = 0f
                    calendar_view.setVisible(true)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Attaches an empty arguments bundle.
         */
        fun newInstance(): PlansFragment {
            val args = Bundle()
            val fragment = PlansFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
