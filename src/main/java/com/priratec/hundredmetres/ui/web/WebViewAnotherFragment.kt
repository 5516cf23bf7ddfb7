/*
 * Subclass of WebAnotherFragment that, after the parent's enter-animation work, renders the
 * "load_local_html" argument as HTML when present and otherwise loads getUrl().
 */
package com.priratec.hundredmetres.ui.web

import android.os.Bundle

class WebViewAnotherFragment : WebAnotherFragment() {

    companion object {
        fun newInstance(args: Bundle): WebViewAnotherFragment {
            val fragment = WebViewAnotherFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        val html = arguments!!.getString("load_local_html")

        if (html == null) {
            getWebView()?.loadUrl(getUrl())
        } else {
            // With a null base URL, the inline HTML is loaded under about:blank.
            getWebView()?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
