/*
 * Loads content into the WebView that WebOtherFragment creates. After super.onEnterAnimationEnd
 * has applied settings and clients, it renders the "load_local_html" argument as inline UTF-8 HTML
 * when present, and otherwise loads the url read from the "url" argument.
 */
package com.priratec.hundredmetres.ui.web

import android.os.Bundle

class WebViewOtherFragment : WebOtherFragment() {

    companion object {
        fun newInstance(args: Bundle): WebViewOtherFragment {
            val fragment = WebViewOtherFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        val html = arguments!!.getString("load_local_html")

        if (html == null) {
            webView?.loadUrl(url)
        } else {
            webView?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
