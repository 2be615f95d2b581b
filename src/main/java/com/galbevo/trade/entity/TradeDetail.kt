package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

/**
 * One trade as the detail screen shows it. Amounts in cents; times as yyyyMMddHHmmss numbers;
 * transStatus 300 is a successful trade, settleStatus 600 a settled one.
 */
data class TradeDetail(
    val orderNo: String = "",
    val amount: Long = 0,
    val transStatus: CommonEnum = CommonEnum(),
    val channel: CommonEnum = CommonEnum(),
    val settleType: CommonEnum = CommonEnum(),
    val settleStatus: CommonEnum = CommonEnum(),
    val cardLastNum: String? = null,
    val bank: String? = null,
    val cardNum: String? = null,
    val terminal: String? = null,
    val errMsg: String? = null,
    val transTime: Long = 0,
    val isSVipTrans: Boolean = false,
    val deductAmt: Long = 0,
    val sVipDeductAmount: Long = 0,
    val sVipDay: Int = 0,
    val settleAmount: Long = 0,
    val fee: Long = 0,
    val deductCardFee: Long = 0,
    val deductStartTime: Long = 0,
    val deductEndTime: Long = 0,
    val settleBankName: String? = null,
    val settleBankCardNo: String? = null,
    val rsErrMsg: String? = null,
    val isUnFreeze: Boolean = false
)
