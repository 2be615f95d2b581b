package com.galbevo.commonbase.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView on a shape whose fill and outline can change (see [HcStyled]). */
class HcTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), HcStyled {
    override val hcStyle = HcStyle(context, attrs)

    init {
        if (hcStyle.fromLayout) applyStyle()
    }
}
