/*
 * Wraps one nullable invite_rule string in a data class, compared by value.
 */
package com.priratec.hundredmetres.model

data class InviteRuleEntity(val invite_rule: String?)
