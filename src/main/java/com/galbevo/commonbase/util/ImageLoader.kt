package com.galbevo.commonbase.util

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.core.base.AppConfig
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * Shows an image from a URL, a server path or a local file in an ImageView, with [placeholder]
 * shown until it has loaded (and kept when it can't be).
 */
object ImageLoader {
    private val loader = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    @JvmOverloads
    fun loadImage(url: String?, imageView: ImageView, placeholder: Int = 0) {
        if (placeholder != 0) imageView.setImageResource(placeholder)
        if (url.isNullOrEmpty()) return
        imageView.tag = url
        loader.execute {
            val bitmap = runCatching {
                when {
                    File(url).isFile -> BitmapFactory.decodeFile(url)
                    url.startsWith("http") -> URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    else -> URL(AppConfig.baseUrl + url.removePrefix("/")).openStream().use { BitmapFactory.decodeStream(it) }
                }
            }.getOrNull()
            // shown only if the view still asks for this image
            if (bitmap != null) main.post { if (imageView.tag == url) imageView.setImageBitmap(bitmap) }
        }
    }
}
