package com.galbevo.commonbase.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    /** Writes [bitmap] as a JPEG to [path]; false when there is no path or it can't be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String?): Boolean {
        if (path == null) return false
        return runCatching {
            FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }.getOrDefault(false)
    }
}
