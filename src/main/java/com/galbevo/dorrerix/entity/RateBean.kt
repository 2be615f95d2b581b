package com.galbevo.dorrerix.entity

/**
 * The merchant's standard ("plain") and SVIP rates for card (credit) and cloud payments: rates
 * scaled by 10000, per-transaction amounts in cents.
 */
data class RateBean(
    val vipNormalCreditRate: Long = 0,
    val vipDebitCreditNowAmount: Long = 0,
    val vipNormalCloudRate: Long = 0,
    val vipNormalCloudNowAmount: Long = 0,
    val plainNormalCreditRate: Long = 0,
    val plainDebitCreditNowAmount: Long = 0,
    val plainNormalCloudRate: Long = 0,
    val plainNormalCloudAmount: Long = 0
)
