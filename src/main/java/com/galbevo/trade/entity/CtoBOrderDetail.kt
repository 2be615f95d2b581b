package com.galbevo.trade.entity

import java.io.Serializable

/** A collection order the server created: its number, the code's URL and its time (yyyyMMddHHmmss). */
data class CtoBOrderDetail(
    val outTradeNo: String = "",
    val payQrCodeUrl: String? = null,
    val payOrderTime: String? = null
) : Serializable
