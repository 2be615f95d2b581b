/*
 * Carries one trade record as an immutable data class of Long amounts and times, CommonEnum codes
 * and flags.
 */
package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

/**
 * isSuccess is an Int, unlike the Boolean flags, so it is not limited to two values.
 */
data class TradeInfo(
    val amount: Long,
    val cardNum: String,
    val channel: CommonEnum,
    val createTime: Long,
    val entryMode: CommonEnum,
    val id: String,
    val isDeduct: Boolean,
    val isSuccess: Int,
    val settleType: CommonEnum,
    val transStatus: CommonEnum,
    val transMode: CommonEnum,
    val transTime: Long,
    val isSVipTrans: Boolean
)
