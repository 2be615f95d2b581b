/*
 * Holds the fields of a trade receipt as text, with amount, time and status stored as strings
 * rather than numbers or enums.
 */
package com.galbevo.trade.entity

/**
 * Only merTradeTicketUrl is a var with a default, so it can be left out when constructing and
 * assigned afterwards; every other field is a required, fixed val.
 */
data class TradeTickerInfo(
    /**
     * 交易小票链接
     */
    var merTradeTicketUrl: String = "",
    val orderId: String,
    /**
     * 交易时间
     */
    val orderTime: String,
    /**
     * 交易金额
     */
    val orderAmount: String,
    /**
     * 交易状态
     */
    val orderStatue: String,
    /**
     * 商户号
     */
    val cupsMerchantId: String,
    /**
     * 商户名
     */
    val cupsMerchantName: String,
    /**
     * 流水号
     */
    val referenceNumber: String,
    /**
     * 卡片尾号
     */
    val cardId: String,
    /**
     * 卡片类型
     */
    val cardBank: String,
    /**
     * 持卡人签名
     */
    val cardholderSign: String,
    /**
     * 授权码
     */
    val authorizeCode: String,
    /**
     * 终端编号
     */
    val channelTerminalId: String
)
