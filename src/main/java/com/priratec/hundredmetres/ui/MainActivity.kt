/*
 * Hosts the app's fragment stack in R.id.fl_content and sends an optional "link" string extra to a
 * WebViewFragment. createLinkFragment turns that extra into a WebViewFragment carrying it under
 * the "url" key, or returns null when the extra is absent or empty. On first creation that
 * fragment becomes the root, or MainFragment does when there is no link. A later intent delivered
 * to the running activity pushes the link fragment on top instead.
 */
package com.priratec.hundredmetres.ui

import android.content.Intent
import android.os.Bundle
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.DeviceUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.ui.main.MainFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment

class MainActivity : BaseActivity() {

    /**
     * Null means "no link", so both callers can fall back: initViews loads MainFragment, and
     * onNewIntent does nothing.
     */
    private fun createLinkFragment(intent: Intent): BaseFragment? {
        val link = intent.getStringExtra("link")
        var fragment: BaseFragment? = null
        if (!link.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putString("url", link)
            fragment = WebViewFragment.newInstance(bundle)
        }
        return fragment
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val fragment = createLinkFragment(intent)
        // An intent without a link leaves the current stack untouched.
        if (fragment != null) {
            start(fragment)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        DeviceUtils.setTransparentStatusBar(this)
        statusBarState = DeviceUtils.setStatusBarLightMode(this, true)

        // A root is loaded only on a fresh start; when savedInstanceState is non-null, no new root
        // is loaded.
        if (savedInstanceState == null) {
            val intent = this.intent
            val fragment = createLinkFragment(intent)
            if (fragment == null) {
                loadRootFragment(R.id.fl_content, MainFragment.newInstance())
            } else {
                loadRootFragment(R.id.fl_content, fragment)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getFragmentAnimator(): FragmentAnimator {
        // 设置横向
        return DefaultHorizontalAnimator()
    }

    companion object
}
