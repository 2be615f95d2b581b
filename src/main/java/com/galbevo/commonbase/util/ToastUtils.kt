/*
 * Shows a short toast on the application context and skips null or empty messages.
 */
package com.galbevo.commonbase.util

import android.widget.Toast
import com.galbevo.commonbase.base.BaseApplication

object ToastUtils {
    @JvmStatic
    fun show(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_SHORT).show()
    }
}
