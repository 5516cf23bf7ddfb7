package com.priratec.hundredmetres.ui.person

import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.model.event.QQAuthEvent

/**
 * SettingFragment subscribes this to QQAuthEvent on the RxBus.
 */
class QQAuthObserver internal constructor(): DelegatingObserver<QQAuthEvent>() {
    override fun handle(event: QQAuthEvent) {

    }
}
