package com.galbevo.auth.entity

/** The merchant's audit state: [authCode] 0 and 2 under review, 3 approved, others rejected. */
data class MerchantStateBean(
    val authCode: Int = 0,
    val desc: String? = null
)
