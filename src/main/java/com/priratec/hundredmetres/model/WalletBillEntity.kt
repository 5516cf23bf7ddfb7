/*
 * Holds one wallet bill record: an id, the create_at string, present, before and after Double
 * amounts, and integer status and type.
 */
package com.priratec.hundredmetres.model

data class WalletBillEntity(val id: String,
                            val create_at: String,
                            val present: Double,
                            val before: Double,
                            val after: Double,
                            val status: Int,
                            val type: Int)
