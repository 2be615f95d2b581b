/*
 * Builds the parameters shared by requests: the stored merchant id (empty when unset), the app's
 * version name and the platform.
 */
package com.galbevo.commonbase.net

import com.galbevo.commonbase.util.AppUtils
import com.galbevo.commonbase.util.SpUtils

object RequestHelp {
    /** The parameters every request carries. */
    @JvmStatic
    fun commonParams(): HashMap<String, Any> = hashMapOf(
        "merchantId" to SpUtils.getString("MERCHANT_ID"),
        "appVersion" to AppUtils.getVersionName(),
        "platform" to "android"
    )
}
