package com.galbevo.auth.entity

/** One of the merchant's bank cards, as the card lists show it. */
data class BankInfo(
    val bankName: String = "",
    val bankcardNo: String = ""
)
