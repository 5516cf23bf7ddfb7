/*
 * Carries a username, a user_token string and an integer status as one immutable value.
 */
package com.priratec.hundredmetres.model

data class WechatAuthEntity(val username: String,
                            val user_token: String,
                            val status: Int)
