package com.galbevo.trade.entity

/**
 * 费率数据
 */
data class RateConfig(
        /**
         * 云闪付费率，优惠费率
         */
        val discountCloudRate: Long,
        /**
         * 云闪付大额费率，优惠费率
         */
        val discountCloudBigRate: Long,
        /**
         * 信用卡支付费率(优惠)
         */
        val discountCreditRate: Long,
        /**
         * 借记卡支付费率(优惠)
         */
        val discountDebitRate: Long,
        /**
         * 最高保费(优惠)
         */
        val discountTop: Long,
        /**
         * 云闪付费率，正常费率
         */
        val normalCloudRate: Long,
        /**
         * 云闪付大额费率，正常费率
         */
        val normalCloudBigRate: Long,
        /**
         * 信用卡支付费率（正常）
         */
        val normalCreditRate: Long,
        /**
         * 借记卡支付费率（正常）
         */
        val normalDebitRate: Long,
        /**
         * 最高保费
         */
        val normalTop: Long,
        /**
         * 快捷日限额
         */
        val payCardDayQuota: Long,
        /**
         * 快捷月限额
         */
        val payCardMonthQuota: Long,
        /**
         * 快捷单笔限额
         */
        val payCardSingleQuota: Long,
        /**
         * 扫码日限额
         */
        val scanDayQuota: Long,
        /**
         * 扫码月限额
         */
        val scanMonthQuota: Long,
        /**
         * 交易日限额
         */
        val transDayQuota: Long,
        /**
         * 交易月限额
         */
        val transMonthQuota: Long,
        /**
         * 微信支付宝 正常费率
         */
        val normalWxAliRate: Long,
        /**
         *  微信支付宝 优惠费率
         */
        val discountWxAliRate: Long,
        /**
         * 借贷分离当前的金额
         */
        val debitCreditNowAmount: Long,
        /**
         * 微信，支付宝当前的额度
         */
        val wxAliNowAmount: Long,
        /**
         * 云闪付当前额度
         */
        val quickQrcodeNowAmount: Long,
        /**
         * 云闪付大额当前额度
         */
        val quickQrcodeNowBigAmount: Long,
        /**
         * 借记卡当前额度
         */
        val debitNowAmount: Long,
        /**
         * 信用卡当前额度
         */
        val creditNowAmount: Long,
        /**
         * 手机闪付当前额度
         */
        val mobilePayNowAmount: Long
)
