/*
 * Runs a step-by-step tutorial screen made of six FrameLayout panels, bg01 to bg06, each with its
 * own buttons. onCreate registers the activity as the click listener for five next buttons and six
 * ok buttons, and onClick routes every press by view id. A next button passes false to setVisible
 * on its panel and true on the following one. An ok button closes the screen.
 */
package com.priratec.hundredmetres.ui.free.tutorial

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.priratec.hundredmetres.R.id as ViewIds
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.setVisible

class TutorialActivity : Activity(), View.OnClickListener
{
    // A null view gives a null id, which matches no branch, so nothing happens. For example,
    // btn_next2 moves from bg02 to bg03. There is no btn_next6, so bg06 can only be left through
    // its ok button.
    override fun onClick(view: View?)
    {
        when(view?.id) {
            R.id.btn_next1 -> {
                findViewById<FrameLayout>(ViewIds.bg01).setVisible(false)
                findViewById<FrameLayout>(ViewIds.bg02).setVisible(true)
            }
            R.id.btn_next2 -> {
                findViewById<FrameLayout>(ViewIds.bg02).setVisible(false)
                findViewById<FrameLayout>(ViewIds.bg03).setVisible(true)
            }
            R.id.btn_next3 -> {
                findViewById<FrameLayout>(ViewIds.bg03).setVisible(false)
                findViewById<FrameLayout>(ViewIds.bg04).setVisible(true)
            }
            R.id.btn_next4 -> {
                findViewById<FrameLayout>(ViewIds.bg04).setVisible(false)
                findViewById<FrameLayout>(ViewIds.bg05).setVisible(true)
            }
            R.id.btn_next5 -> {
                findViewById<FrameLayout>(ViewIds.bg05).setVisible(false)
                findViewById<FrameLayout>(ViewIds.bg06).setVisible(true)
            }
            // Any of the six ok buttons ends the activity, so the tutorial can be left from any
            // panel.
            R.id.btn_ok1, R.id.btn_ok2, R.id.btn_ok3, R.id.btn_ok4, R.id.btn_ok5, R.id.btn_ok6 -> {
                finish()
            }
        }
    }

    override fun onBackPressed()
    {
        // Back navigation is disabled while the tutorial is shown
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The layout must be set before the lookups below, or findViewById finds none of the
        // buttons.
        setContentView(R.layout.activity_highlighted)

        // A button that is not registered here never reaches onClick.
        findViewById<View>(ViewIds.btn_ok1).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_ok2).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_ok3).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_ok4).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_ok5).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_ok6).setOnClickListener(this)

        findViewById<View>(ViewIds.btn_next1).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_next2).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_next3).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_next4).setOnClickListener(this)
        findViewById<View>(ViewIds.btn_next5).setOnClickListener(this)
    }

    override fun onDestroy()
    {
        super.onDestroy()
    }
}
