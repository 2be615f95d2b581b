package com.galbevo.commonbase.util

import com.galbevo.commonbase.base.BaseApplication

object AppUtils {
    /** No build of this app skips the privacy consent. */
    @JvmStatic
    fun isPrivacyCheckSkipped(): Boolean = false

    @JvmStatic
    fun getVersionName(): String {
        val app = BaseApplication.instance!!
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
