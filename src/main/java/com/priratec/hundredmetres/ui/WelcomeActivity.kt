/*
 * Runs a first-launch guide: a ViewPager fed by GuidePagerAdapter, with a dot indicator kept in
 * step with the selected page. Reaching page index 3 or tapping btn_submit both clear the
 * first-welcome flag in UserPrefs and schedule the switch to HighlightedActivity. launchScheduled
 * turns the second trigger into a no-op. The delayed launch is posted on a Handler whose pending
 * callbacks are cleared in onDestroy, so a screen destroyed within the delay never starts the next
 * activity.
 */
package com.priratec.hundredmetres.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import com.renvafen.utils.DeviceUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.adapter.GuidePagerAdapter
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : Activity() {

    private val handler = Handler()

    private var launchScheduled = false

    // Opens HighlightedActivity after 600 ms with a fade, then finishes this screen. Only the
    // first call posts a runnable.
    private fun scheduleHighlightLaunch() {
        if (launchScheduled) return
        launchScheduled = true
        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@WelcomeActivity, HighlightedActivity::class.java))
                overridePendingTransition(
                    R.anim.activity_open_fade_enter,
                    R.anim.activity_open_fade_exit
                )
                finish()
            }
        }, 600L)
    }

    // Back is ignored, so the guide can only be left through the scheduled launch.
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        DeviceUtils.setTransparentStatusBar(this)

        val adapter = GuidePagerAdapter(this)
        vp_guide.adapter = adapter
        vp_guide.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                ll_dot_group.setSelectPosition(position)
                if (position == 3) {
                    val instance = UserPrefs.instance
                    instance.setFirstWelcome(false)
                    scheduleHighlightLaunch()
                }
            }
        })
        // The dot count comes from the adapter, and index 0 is selected to match the pager's first
        // page.
        ll_dot_group.setDotCount(adapter.count, 0)
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val instance = UserPrefs.instance
                instance.setFirstWelcome(false)
                scheduleHighlightLaunch()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

}
