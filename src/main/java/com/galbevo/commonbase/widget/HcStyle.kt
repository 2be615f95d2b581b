package com.galbevo.commonbase.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.galbevo.dorrerix.R

/**
 * A view drawn on a rounded shape whose fill and outline can change at run time: set them, then
 * applyStyle(). The layout gives the starting values (hc_radius, hc_solidColor, hc_strokeColor,
 * hc_strokeWidth).
 */
interface HcStyled {
    val hcStyle: HcStyle

    fun setSolidColor(color: Int) {
        hcStyle.solidColor = color
    }

    fun setStrokeColor(color: Int) {
        hcStyle.strokeColor = color
    }

    fun setStrokeWidth(width: Float) {
        hcStyle.strokeWidth = width
    }

    /** Redraws the background from the current fill and outline. */
    fun applyStyle() {
        hcStyle.applyTo(this as View)
    }
}

class HcStyle(context: Context, attrs: AttributeSet?) {
    var solidColor = 0
    var strokeColor = 0
    var strokeWidth = 0f
    private val radius: Float

    /** Whether the layout gave any of the shape's values. */
    val fromLayout: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.HcStyle)
        fromLayout = a.indexCount > 0
        radius = a.getDimension(R.styleable.HcStyle_hc_radius, 0f)
        solidColor = a.getColor(R.styleable.HcStyle_hc_solidColor, 0)
        strokeColor = a.getColor(R.styleable.HcStyle_hc_strokeColor, 0)
        strokeWidth = a.getDimension(R.styleable.HcStyle_hc_strokeWidth, 0f)
        a.recycle()
    }

    fun applyTo(view: View) {
        view.background = GradientDrawable().apply {
            cornerRadius = radius
            setColor(solidColor)
            setStroke(strokeWidth.toInt(), strokeColor)
        }
    }
}
