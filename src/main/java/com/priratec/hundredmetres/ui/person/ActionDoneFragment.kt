/*
 * Shows a success screen after a submission, with the title and heading chosen from the integer
 * "action_type" argument that newInstance attaches. The back key is swallowed, so the home button
 * is the only way out, and it replaces this screen with TMMainFragment.
 */
package com.priratec.hundredmetres.ui.person

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.ui.main.TMMainFragment

@Suppress("DEPRECATION")
class ActionDoneFragment : BaseFragment() {

    /**
     * Returning true marks every back press as handled, so this screen is never popped by the back
     * key.
     */
    override fun onBackPressedSupport(): Boolean {
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun initView(viewSaved: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        // This throws if the fragment was built without arguments. A bundle that has no
        // "action_type" key gives 0, which falls through to the generic text in both when blocks.
        actionType = arguments!!.getInt("action_type")
        view!!.findViewById<TextView>(R.id.tv_title).text = when (actionType) {
            1 -> "认证成功"
            else -> "提交成功"
        }
        // Type 1 is a profile submission, type 2 a withdrawal request, and any other value gets
        // the generic "submitted" heading.
        view!!.findViewById<TextView>(R.id.tv_action_title).text = when (actionType) {
            1 -> "资料提交成功"
            2 -> "申请提现成功"
            else -> "提交成功"
        }
        view!!.findViewById<TextView>(R.id.tv_action_summary).text = "请等待后台审核"

        view!!.findViewById<Button>(R.id.btn_back_home).setOnClickListener {
            startWithPop(TMMainFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_action_done
    }

    /**
     * The default of 1 holds only until initView reads the argument.
     */
    private var actionType: Int = 1

    companion object ActionDoneFactory {

        fun newInstance(args: Bundle): ActionDoneFragment {
            val fragment = ActionDoneFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
