/*
 * Shows a web page in a PWebView below a title bar, taking the page address and title from the
 * fragment arguments. initView reads the arguments and wires the title bar, while the page itself
 * is loaded only after the enter animation ends, so the transition runs before loading starts.
 * Back presses, from the system or from the title bar's left layout, step back through the web
 * view's history first and hand off to the activity's back handling when there is no history.
 */
package com.priratec.hundredmetres.ui.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.AppTitleBar
import com.ralnoro.library.PWebView
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds

@SuppressLint("SetJavaScriptEnabled,JavascriptInterface,AddJavascriptInterface")
open class HomeWebViewFragment : BaseFragment() {

    companion object {
        /**
         * Attaches args as the fragment arguments; initView expects the keys "url" and "title"
         * there and throws through the !! if no arguments were set.
         */
        fun newInstance(args: Bundle): HomeWebViewFragment {
            val fragment = HomeWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Filled in initView and loaded in onEnterAnimationEnd, so initView must run first; a missing
     * "url" key leaves it null.
     */
    private var url: String? = null
    private var title: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_webview
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        url = arguments!!.getString("url")
        title = arguments!!.getString("title")
        initTitleBar()
    }

    private fun initTitleBar() {
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar)
            .setLeftLayoutClickListener(View.OnClickListener {
                val webView = view?.findViewById<PWebView>(ViewIds.id.homeWebView)
                if (webView != null && webView.canGoBack()) {
                    view?.findViewById<PWebView>(ViewIds.id.homeWebView)?.goBack()
                } else {
                    mActivity.onBackPressedSupport()
                }
            })
        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar)
            .setLeftTitleClickListener(View.OnClickListener {
                pop()
            })
    }

    /**
     * Returning true consumes the press after going back one page; false leaves the press to the
     * default back handling.
     */
    override fun onBackPressedSupport(): Boolean {
        val webView = view?.findViewById<PWebView>(ViewIds.id.homeWebView)
        if (webView != null && webView.canGoBack()) {
            view?.findViewById<PWebView>(ViewIds.id.homeWebView)?.goBack()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // requireView throws if the view is already gone when the animation ends.
        requireView().findViewById<PWebView>(ViewIds.id.homeWebView).loadUrl(url)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }
}
