package com.galbevo.commonbase.util

import android.os.Handler
import android.os.Looper
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** Ticks on the main thread every period until the Disposable handed to the callback is disposed. */
object CountDownUtils {
    interface Callback {
        /** The [count]th tick, from 1. */
        fun onTick(count: Long)

        fun onSubscribe(d: Disposable)
    }

    @JvmStatic
    fun start(periodMs: Long, callback: Callback) {
        val handler = Handler(Looper.getMainLooper())
        var count = 0L
        val tick = object : Runnable {
            override fun run() {
                handler.postDelayed(this, periodMs)
                callback.onTick(++count)
            }
        }
        callback.onSubscribe(Disposables.fromAction { handler.removeCallbacks(tick) })
        handler.postDelayed(tick, periodMs)
    }
}
