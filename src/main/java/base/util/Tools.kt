package base.util

import com.galbevo.commonbase.util.MoneyFormatter
import java.math.BigDecimal

/** The SVIP tab's figures: amounts come in cents, rates scaled by 10000. */
object Tools {
    /** An amount to pay, in cents, as yuan: 2900 → "29.00". */
    @JvmStatic
    fun formatPayMoney(cents: Long): String = MoneyFormatter.formatAmount(cents)

    /** A fee or cap, in cents, as yuan: 300 → "3.00". */
    @JvmStatic
    fun formatAmount(cents: Long): String = MoneyFormatter.formatAmount(cents)

    @JvmStatic
    fun isOdd(n: Int): Boolean = n % 2 != 0

    /** A rate scaled by 10000 as a percent: 6000 → "0.6%". */
    @JvmStatic
    fun convertLongToPercent(rate: Long): CharSequence =
        BigDecimal.valueOf(rate).movePointLeft(4).stripTrailingZeros().toPlainString() + "%"
}
