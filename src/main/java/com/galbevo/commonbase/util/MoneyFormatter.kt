package com.galbevo.commonbase.util

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import java.math.BigDecimal

/** Money as the app shows it. */
object MoneyFormatter {
    /** An amount in cents as yuan with two decimals: 12345 → "123.45". */
    @JvmStatic
    fun formatAmount(cents: Long): String = BigDecimal.valueOf(cents).movePointLeft(2).setScale(2).toPlainString()

    /** Opens the dialler with [phone] (the merchant confirms the call there). */
    @JvmStatic
    fun callPhone(phone: String?, activity: FragmentActivity) {
        if (phone.isNullOrEmpty()) return
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /** A person's name as shown on screen: all but its last character masked, "张三" → "*三". */
    @JvmStatic
    fun formatName(name: String?): String =
        if (name.isNullOrEmpty()) "" else "*".repeat(name.length - 1) + name.last()
}
