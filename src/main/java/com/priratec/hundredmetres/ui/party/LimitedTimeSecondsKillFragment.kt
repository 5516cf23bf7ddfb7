/*
 * Hosts the flash-sale screen: a header image, a close button, and a ViewPager with one list tab
 * per time slot. The status argument picks the header drawable and whether slots load by code or
 * by id. Each loaded result's play entries are copied into playList, and setupTabs builds one
 * LimitedSecondKillListFragment per entry. Each child gets the entry's kind and status, plus this
 * screen's status as typeStatus. The tab labels come from each entry's status, and the last entry
 * with status 1 is selected at the start.
 */
package com.priratec.hundredmetres.ui.party

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.TabFragmentAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.TbPanicBuyingEntity
import com.priratec.hundredmetres.model.TbPanicPlayEntity
import kotlinx.android.synthetic.main.fragment_limited_time_seconds_kill.*

class LimitedTimeSecondsKillFragment : MVVMFragment<PanicBuyingViewModel>() {

    // Holds the index of the last play entry with status 1; it stays 0 when no entry has that
    // status.
    private var currentTabIndex = 0
    // Read from the arguments in initView, then used for the header image, the load method and
    // each child's typeStatus.
    private var status: Int = 0
    private val playList: ArrayList<TbPanicPlayEntity>
    private val fragments: ArrayList<Fragment>

    private fun setupTabs(list: ArrayList<TbPanicPlayEntity>) {
        val mTabEntitys = ArrayList<String>()
        // Worked example: statuses [0, 1, 2] give labels with the "已开抢", "疯抢中" and "即将开始"
        // suffixes, and currentTabIndex becomes 1.
        for ((index) in list.withIndex()) {

            val bundle = Bundle()
            // Callers pass playList as list, so both index the same entries.
            bundle.putString("kind", playList[index].kind)
            bundle.putInt("status", playList[index].status)
            bundle.putInt("typeStatus", status)
            fragments.add(LimitedSecondKillListFragment.newInstance(bundle))

            tabLayout.addTab(tabLayout.newTab().setText(list[index].str))

            if (list[index].status == 1) {

                mTabEntitys.add(list[index].str + "\n疯抢中");
                currentTabIndex = index
            } else if (list[index].status == 0) {
                mTabEntitys.add(list[index].str + "\n已开抢");
            } else if (list[index].status == 2) {
                mTabEntitys.add(list[index].str + "\n即将开始");
            }

        }
        val tabFragmentAdapter = TabFragmentAdapter(childFragmentManager, mTabEntitys, activity, fragments)
        viewPager.setAdapter(tabFragmentAdapter)
        // Setting the limit to the number of entries keeps every slot's page retained instead of
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(list.size);
        tabLayout.setxTabDisplayNum(5);
        tabLayout.setupWithViewPager(viewPager)
        // Needs at least one play entry; with an empty list getTabAt returns null and the !!
        // throws.
        tabLayout.getTabAt(currentTabIndex)!!.select()

        viewPager.setCurrentItem(currentTabIndex);
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        if (status == 0) {
            // The screen loads with an empty kind to get all slots; each child then reloads with
            // its own kind.
            viewModel?.loadPanicBuyingByCode("")
        } else {
            viewModel?.loadPanicBuyingById("")
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_limited_time_seconds_kill
    }

    override fun createViewModel(): PanicBuyingViewModel {
        return PanicBuyingViewModel(context)
    }

    override fun initView(bundle: Bundle?) {
        btn_close_kill.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        status = arguments!!.getInt("status")

        if (status == 0) {
            // Status 0 shows title2; any other status shows title.
            iv_limited_kill_img.background = activity.resources.getDrawable(R.drawable.title2)
        } else {
            iv_limited_kill_img.background = activity.resources.getDrawable(R.drawable.title)
        }

    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getPanicBuyingData(), object : ValueListener<TbPanicBuyingEntity> {
            override fun accept(value: TbPanicBuyingEntity?) {
                if (value != null) {
                    // Only the play part of the result is used here; each child fragment loads its
                    // own goods.
                    val entityList = value.play
                    playList.clear();
                    playList.addAll(entityList);
                    setupTabs(playList)

                }
            }
        })
        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(value: Any?) {
                // Ends the loading indicator without any other feedback.
                mActivity.dismissLoading()

            }
        })
        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(value: String?) {
                // Errors or messages come as text and are shown as a toast after the loading
                // indicator is dismissed.
                mActivity.dismissLoading()
                ToastUtils.show(context, value)
            }
        })
    }

    companion object Factory {
        /**
         * The bundle must contain "status", which initView reads with arguments!!.
         */
        fun newInstance(args: Bundle): LimitedTimeSecondsKillFragment {
            val f = LimitedTimeSecondsKillFragment()
            f.arguments = args
            return f
        }
    }

    init {

        playList = ArrayList()
        fragments = ArrayList()
    }
}
