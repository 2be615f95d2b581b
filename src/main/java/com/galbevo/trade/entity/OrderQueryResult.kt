package com.galbevo.trade.entity

import java.io.Serializable

/**
 * The state of a collection order: orderStatus 100 paid, 200 failed (payMsg says why), 300 still
 * waiting; payType 100 Alipay, 200 WeChat, 500 UnionPay QR; payOrderTime yyyyMMddHHmmss.
 */
data class OrderQueryResult(
    val id: String? = null,
    val orderStatus: Int = 0,
    val payMsg: String? = null,
    val amount: Long = 0,
    val payType: Int = 0,
    val payTypeMsg: String? = null,
    val payOrderTime: String? = null
) : Serializable
