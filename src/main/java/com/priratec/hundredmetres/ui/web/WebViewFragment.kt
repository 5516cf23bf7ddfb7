/*
 * Subclass of WebFragment that, after calling the parent's onEnterAnimationEnd, loads the
 * "load_local_html" argument as inline UTF-8 HTML when present and url otherwise.
 */
package com.priratec.hundredmetres.ui.web

import android.os.Bundle

class WebViewFragment : WebFragment() {

    companion object {
        /**
         * Attaches args as the fragment's arguments, which onEnterAnimationEnd reads.
         */
        fun newInstance(args: Bundle): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        val html = arguments!!.getString("load_local_html")

        if (html == null) {
            mContent?.loadUrl(url)
        } else {
            mContent?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
