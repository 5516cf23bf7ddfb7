package com.priratec.hundredmetres.model

/**
 * 资产信息model
 */
data class WalletInfoEntity(val asset: Double,
                            val yesterday_income: Double,
                            val withdraw_money: Double,
                            val remarks: String)
