package com.galbevo.commonbase.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout on a shape whose fill and outline can change (see [HcStyled]). */
class HcLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), HcStyled {
    override val hcStyle = HcStyle(context, attrs)

    init {
        if (hcStyle.fromLayout) applyStyle()
    }
}
