package com.galbevo.commonbase.util

/** URLs the app hands on. */
object UrlUtils {
    /** [url] with the order's time (yyyyMMddHHmmss) as its orderTime parameter; "" without a URL. */
    @JvmStatic
    fun appendOrderTime(url: String?, orderTime: String?): String {
        if (url.isNullOrEmpty()) return ""
        return url + (if (url.contains('?')) "&" else "?") + "orderTime=" + orderTime
    }
}
