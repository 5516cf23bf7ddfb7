/*
 * Edits the user's nickname and hands it back to the opening fragment instead of saving it. After
 * the enter animation the field is filled from UserSession and the cursor moves to the end. A
 * clear icon shows only while the field has text. Submitting trims the text, rejects an empty
 * result, and returns the name as a fragment result before popping.
 */
package com.priratec.hundredmetres.ui.person

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserSession

@Suppress("DEPRECATION")
class EditNameFragment : BaseFragment(), View.OnClickListener {

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        val userName = UserSession.userInfo.nickname
        view!!.findViewById<EditText>(R.id.et_user_name).setText(userName)
        // The selection is placed at the text's length so typing continues after the prefilled
        // name.
        view!!.findViewById<EditText>(R.id.et_user_name).setSelection(view!!.findViewById<EditText>(R.id.et_user_name).text.length)
    }

    override fun initView(viewSaved: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener { pop() }
        view!!.findViewById<ImageView>(R.id.iv_input_clear).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        // textChanges emits the current text on subscription, so the icon starts hidden for an
        // empty field. The later prefill in onEnterAnimationEnd then makes it visible.
        RxTextView.textChanges(view!!.findViewById(R.id.et_user_name)).subscribe { text ->
            view!!.findViewById<ImageView>(R.id.iv_input_clear).visibility = if (text.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.iv_input_clear -> {
                view!!.findViewById<EditText>(R.id.et_user_name).text.clear()
            }

            R.id.tv_submit -> {
                val userName = view!!.findViewById<EditText>(R.id.et_user_name).text.toString().trim()

                // Trimming first means a name made only of spaces is rejected too.
                if (userName.isEmpty()) {
                    ToastUtils.show(mContext, "请输入您的昵称")
                } else {

                    val bundle = Bundle()
                    bundle.putString("user_name", userName)

                    // The caller receives RESULT_OK with the trimmed name under "user_name".
                    // Setting the result before pop makes it available when the caller resumes.
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The companion object is empty and adds no factory.
     */
    companion object EditNameFactory {
    }
}
