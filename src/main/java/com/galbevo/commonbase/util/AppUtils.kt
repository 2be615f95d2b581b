package com.galbevo.commonbase.util

import android.provider.Settings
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

    /** This device's mark now: its Android id and the time (ms), "<id>_<ms>", as [calculate] reads it. */
    @JvmStatic
    fun deviceId(): String {
        val id = Settings.Secure.getString(BaseApplication.instance!!.contentResolver, Settings.Secure.ANDROID_ID)
        return "${id ?: ""}_${System.currentTimeMillis()}"
    }

    /**
     * Whole days from the mark [old] to the mark [now] (both [deviceId] values); a mark of another
     * device or without a time counts as none: Long.MAX_VALUE.
     */
    @JvmStatic
    fun calculate(now: String, old: String): Long {
        val oldTime = old.substringAfterLast('_').toLongOrNull()
        if (oldTime == null || now.substringBeforeLast('_') != old.substringBeforeLast('_')) return Long.MAX_VALUE
        return TimeUtils.daysBetween(now.substringAfterLast('_').toLong(), oldTime)
    }
}
