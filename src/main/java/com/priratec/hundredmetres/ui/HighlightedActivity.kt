/*
 * Shows six help panels, bg01 to bg06, one at a time. Each next button hides the current panel and
 * shows the following one. Any ok button stores false through UserPrefs.setFirstHigh and then
 * opens MainActivity after a delay, using the shared handler. Back presses do nothing, so an ok
 * button is the only way to leave. onDestroy clears the handler so that a pending jump cannot fire
 * after this screen is gone.
 */
package com.priratec.hundredmetres.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import com.renvafen.utils.DeviceUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.setVisible

/**
 * 首次进入显示APP帮助
 */
class HighlightedActivity : Activity(), View.OnClickListener {

    /**
     * onBackPressed 禁止返回
     */
     override fun onBackPressed() {

     }

    /**
     * 首次进入显示
     * 延时过渡到 MainActivity
     */
    private fun goToMain() {
        // Posted on the handler instead of run at once, so onDestroy can cancel it; the 600 is in
        // milliseconds.
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.activity_open_fade_enter,
                    R.anim.activity_open_fade_exit)
            // Finishing takes this screen off the back stack, so going back from MainActivity does
            // not return to the help.
            finish()
        }, 600)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_highlighted)
        DeviceUtils.setTransparentStatusBar(this)
        findViewById<View>(R.id.btn_ok1).setOnClickListener(this)
        findViewById<View>(R.id.btn_ok2).setOnClickListener(this)
        findViewById<View>(R.id.btn_ok3).setOnClickListener(this)
        findViewById<View>(R.id.btn_ok4).setOnClickListener(this)
        findViewById<View>(R.id.btn_ok5).setOnClickListener(this)
        findViewById<View>(R.id.btn_ok6).setOnClickListener(this)

        findViewById<View>(R.id.btn_next1).setOnClickListener(this)
        findViewById<View>(R.id.btn_next2).setOnClickListener(this)
        findViewById<View>(R.id.btn_next3).setOnClickListener(this)
        findViewById<View>(R.id.btn_next4).setOnClickListener(this)
        findViewById<View>(R.id.btn_next5).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_ok1, R.id.btn_ok2, R.id.btn_ok3, R.id.btn_ok4, R.id.btn_ok5, R.id.btn_ok6 -> {
                // Saved before the delay starts, so the flag is stored even if the activity is
                // destroyed before the jump runs.
                UserPrefs.instance.setFirstHigh(false)
                // 跳转 Main
                goToMain()
            }

            // Each next step assumes its panel is the visible one: btn_next1 turns bg01 off and
            // bg02 on, and so on up to bg06.
            R.id.btn_next1 -> {
                // 显示第2张图
                findViewById<FrameLayout>(R.id.bg01).setVisible(false)
                findViewById<FrameLayout>(R.id.bg02).setVisible(true)
            }

            R.id.btn_next2 -> {
                // 显示第3张图
                findViewById<FrameLayout>(R.id.bg02).setVisible(false)
                findViewById<FrameLayout>(R.id.bg03).setVisible(true)
            }

            R.id.btn_next3 -> {
                // 显示第4张图
                findViewById<FrameLayout>(R.id.bg03).setVisible(false)
                findViewById<FrameLayout>(R.id.bg04).setVisible(true)
            }

            R.id.btn_next4 -> {
                // 显示第5张图
                findViewById<FrameLayout>(R.id.bg04).setVisible(false)
                findViewById<FrameLayout>(R.id.bg05).setVisible(true)
            }

            // bg06 is the last panel reached; no handler is registered for going past it.
            R.id.btn_next5 -> {
                // 显示第6张图
                findViewById<FrameLayout>(R.id.bg05).setVisible(false)
                findViewById<FrameLayout>(R.id.bg06).setVisible(true)
            }
        }
    }
    /**
     * Built with the no-argument constructor, it posts to the looper of the thread that creates
     * the activity, which is the main thread.
     */
    private val handler: Handler = Handler()

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

}
