package com.priratec.hundredmetres.ui.person

import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.model.event.QQAuthEvent

/**
 * SettingFragment subscribes this to QQAuthEvent on the RxBus.
 */
class QQAuthObserver internal constructor(private val viewModel: PersonViewModel?): DelegatingObserver<QQAuthEvent>() {
    override fun handle(event: QQAuthEvent) {
        // Binds the QQ account through the same call as Taobao, with platform 4.
        viewModel?.bindAccount(4, event.openId, event.access_token)
    }
}
