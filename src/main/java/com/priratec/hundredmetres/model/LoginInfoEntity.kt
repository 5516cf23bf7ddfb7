/*
 * Immutable holder for a single nullable user_token string and nothing more.
 */
package com.priratec.hundredmetres.model

data class LoginInfoEntity(
    val user_token: String?
)
