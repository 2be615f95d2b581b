package com.galbevo.commonbase.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    /** [date] written in [from] rewritten in [to]; "" when it doesn't read as [from]. */
    @JvmStatic
    fun convertDateFormat(date: String?, from: String, to: String): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            SimpleDateFormat(to, Locale.CHINA).format(SimpleDateFormat(from, Locale.CHINA).parse(date)!!)
        } catch (e: ParseException) {
            ""
        }
    }

    /** The day of a server date or date-time: "2026-06-30 23:59:59" → "2026-06-30". */
    @JvmStatic
    fun formatDate(date: String?): String = convertDateFormat(date, "yyyy-MM-dd", "yyyy-MM-dd")
}
