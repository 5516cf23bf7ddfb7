/*
 * Groups four WeChat user strings, openid, headimgurl, nickname and unionid, as one immutable
 * value.
 */
package com.priratec.hundredmetres.model

data class WechatUserEntity(val openid: String,
                            val headimgurl: String,
                            val nickname: String,
                            val unionid: String)
