/*
 * Describes a payment channel with its product type and its per-payment, daily and monthly
 * cumulative limits.
 */
package com.galbevo.trade.entity

/**
 * All fields are vals with no defaults, so every one must be given when constructing.
 */
data class TransCollect(
    /**
     * 通道名
     */
    val payChannel: String,
    /**
     * 通道类型
     */
    val payProduct: Int,
    /**
     * 单日累计限额
     */
    val singleDayTransLimitAmount: Long,
    /**
     * 单月累计限额
     */
    val singleMonthTransLimitAmount: Long,
    /**
     * 单笔限额
     */
    val singlePayTransLimitAmount: Long
)
