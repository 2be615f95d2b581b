package com.galbevo.auth.entity

import com.galbevo.commonbusiness.entity.ZoneInfo

/** The settlement bank card step: card, bank, opening province and city, branch. */
data class StepTwo(
    val realName: String? = null,
    val settleCardImg: String? = null,
    val settleCardUrl: String? = null,
    val settleCardNo: String? = null,
    val bankName: String = "",
    val bank: String = "",
    val bankProv: ZoneInfo? = null,
    val bankCity: ZoneInfo? = null,
    val zBankName: String? = null,
    val zBankCode: String? = null
)
