package com.galbevo.commonbase.util

import java.util.concurrent.TimeUnit

object TimeUtils {
    /** Whole days from [old] to [now] (both in ms). */
    @JvmStatic
    fun daysBetween(now: Long, old: Long): Long = TimeUnit.MILLISECONDS.toDays(now - old)
}
