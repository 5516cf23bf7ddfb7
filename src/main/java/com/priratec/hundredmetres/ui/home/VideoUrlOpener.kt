/*
 * Stateless singleton listener that opens a teaching video's url: when a result and its url are
 * both non-null, it posts a StartBrotherEvent for a WebViewFragment carrying the url under "url".
 */
package com.priratec.hundredmetres.ui.home

import android.os.Bundle
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.web.WebViewFragment

object VideoUrlOpener : ValueListener<TeachingVideoEntity> {
    override fun accept(o: TeachingVideoEntity?) {
        if (o != null && o.url != null) {
            RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(Bundle().apply {
                putString("url", o.url)
            })))
        }
    }
}
