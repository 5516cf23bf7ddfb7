package com.priratec.hundredmetres.model.event

/**
 * WeChat authorization result: the code that the server exchanges for a login.
 */
class WechatAuthEvent(val code: String?)
