package com.priratec.hundredmetres.model.event

/**
 * QQ authorization result, filled in field by field by QQLoginListener.
 */
class QQAuthEvent {
    @JvmField
    var openId: String? = null

    @JvmField
    var access_token: String? = null

    @JvmField
    var expires: String? = null
}
