/*
 * Holds one integer, kind, which can be reassigned after construction.
 */
package com.priratec.hundredmetres.model

data class JudgeFromEntity(
    var kind: Int
)
