package com.priratec.hundredmetres.model.event

/**
 * Weibo authorization result.
 */
class WeiBoAuthEvent(val openId: String?, val nickname: String?)
