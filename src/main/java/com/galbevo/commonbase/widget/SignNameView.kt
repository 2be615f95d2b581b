package com.galbevo.commonbase.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A signature pad: the finger's strokes are drawn as one path. After each stroke and on reset the
 * listener is told whether the pad holds a signature.
 */
class SignNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    val path = Path()
    private var pathChangeListener: ((Boolean) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** [listener] gets true once the pad holds a stroke, false when it is empty. */
    fun setPathChangeListener(listener: (Boolean) -> Unit) {
        pathChangeListener = listener
    }

    /** Draws [sign] (another pad's path) here, scaled by [scaleX] and [scaleY]. */
    fun drawSign(sign: Path, scaleX: Float, scaleY: Float) {
        path.set(sign)
        path.transform(Matrix().apply { setScale(scaleX, scaleY) })
        invalidate()
    }

    fun resetPath() {
        path.reset()
        invalidate()
        pathChangeListener?.invoke(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                pathChangeListener?.invoke(!path.isEmpty)
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }
}
