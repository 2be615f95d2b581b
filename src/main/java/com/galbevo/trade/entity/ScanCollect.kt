package com.galbevo.trade.entity

/**
 * 支付产品
 */
data class ScanCollect(
	/**
	 * 支付渠道名称
	 */
	val payChannel: String,
	/**
	 * 支付产品类型
	 */
	val payProduct: Int,
	/**
	 * 单日最大交易额度
	 */
	val singleDayTransLimitAmount: Long,
	/**
	 * 单月最大交易额度
	 */
	val singleMonthTransLimitAmount: Long,
	/**
	 * 单笔交易上限
	 */
	val singlePayTransLimitAmount: Long
)
