/*
 * Immutable record of a count, a status code and an image string.
 */
package com.priratec.hundredmetres.model

data class ChildInviteInfoEntity (val num: Int, val status: Int, val img: String?)
