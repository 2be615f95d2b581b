package com.galbevo.commonbusiness.util

import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbusiness.cache.AppCache

/** The signed-in merchant's data on this device. */
object UserDataHelper {
    /** Signs the merchant out here: the stored token and merchant keys go, and the cached info. */
    @JvmStatic
    fun clearUserData() {
        SpUtils.saveToken(null)
        for (key in arrayOf("MERCHANT_ID", "MERCHANT_CODE", "LOGIN_NAME", "MERCHANT_STATUS")) {
            SpUtils.putString(key, null)
        }
        AppCache.getInstance().clear()
    }
}
