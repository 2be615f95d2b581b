/*
 * Passes each change of scroll position to the single listener set on it, if there is one. The
 * ScrollView's own handling runs first.
 */
package com.galbevo.commonbase.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView that tells a [ScrollViewListener] where it has scrolled to. */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    interface ScrollViewListener {
        fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int)
    }

    /**
     * Only one listener is held, and a later call replaces it. Until one is set, scrolls are
     * reported to no one.
     */
    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(listener: ScrollViewListener) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollViewListener?.onScrollChanged(l, t, oldl, oldt)
    }
}
