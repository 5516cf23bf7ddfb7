/*
 * Shows a single WebViewFragment as the root of R.id.fl_content and reuses the activity_main
 * layout. The intent's "url" extra is copied into the fragment's bundle under the same key, and
 * only on a fresh start, not when savedInstanceState is non-null.
 */
package com.priratec.hundredmetres.ui

import android.os.Bundle
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.utils.DeviceUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.ui.web.WebViewFragment

class WebViewActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        DeviceUtils.setTransparentStatusBar(this)
        statusBarState = DeviceUtils.setStatusBarLightMode(this, true)

        if (savedInstanceState == null) {
            val url = this.intent.getStringExtra("url")
            val bundle = Bundle()
            bundle.putString("url", url)
            loadRootFragment(R.id.fl_content, WebViewFragment.newInstance(bundle))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    companion object
}
