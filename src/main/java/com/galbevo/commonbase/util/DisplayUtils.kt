/*
 * Reads screen measures and resource values through the application instance, so every call throws
 * while BaseApplication.instance is null.
 */
package com.galbevo.commonbase.util

import androidx.core.content.ContextCompat
import com.galbevo.commonbase.base.BaseApplication

/** Screen measures and resource values. */
object DisplayUtils {
    private val app get() = BaseApplication.instance!!
    private val density get() = app.resources.displayMetrics.density

    @JvmStatic
    fun getStatusBarHeight(): Int {
        val id = app.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform defines no status_bar_height dimension.
        return if (id > 0) app.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * The added 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 gives
     * 28px.
     */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun px2dp(px: Int): Int = (px / density + 0.5f).toInt()

    @JvmStatic
    fun getColor(colorRes: Int): Int = ContextCompat.getColor(app, colorRes)

    @JvmStatic
    fun getDimension(dimenRes: Int): Float = app.resources.getDimension(dimenRes)
}
