package com.galbevo.commonbase.util

import android.os.Handler
import android.os.Looper
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** Repeating timers on the main thread. */
object TimerUtils {
    interface Callback {
        /** The [times]-th tick (1, 2, ...). */
        fun onTick(times: Long)

        /** Disposing [disposable] stops the ticks. */
        fun onSubscribe(disposable: Disposable)
    }

    /** Ticks every [periodMs] until the disposable handed to [Callback.onSubscribe] is disposed. */
    @JvmStatic
    fun interval(periodMs: Long, callback: Callback) {
        val handler = Handler(Looper.getMainLooper())
        var times = 0L
        lateinit var disposable: Disposable
        val tick = object : Runnable {
            override fun run() {
                callback.onTick(++times)
                if (!disposable.isDisposed) handler.postDelayed(this, periodMs)
            }
        }
        disposable = Disposables.fromAction { handler.removeCallbacks(tick) }
        callback.onSubscribe(disposable)
        handler.postDelayed(tick, periodMs)
    }
}
