package com.galbevo.commonbase.util

import java.math.BigDecimal

/** Money as the app shows it. */
object MoneyFormatter {
    /** An amount in cents as yuan with two decimals: 12345 → "123.45". */
    @JvmStatic
    fun formatAmount(cents: Long): String = BigDecimal.valueOf(cents).movePointLeft(2).setScale(2).toPlainString()
}
