/*
 * Debug-level logging that writes a null message as the text "null".
 */
package com.galbevo.commonbase.util

import android.util.Log

object LogUtils {
    @JvmStatic
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
