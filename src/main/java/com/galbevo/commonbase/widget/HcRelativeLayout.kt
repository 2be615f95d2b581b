package com.galbevo.commonbase.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout on a shape whose fill and outline can change (see [HcStyled]). */
class HcRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs), HcStyled {
    override val hcStyle = HcStyle(context, attrs)

    init {
        if (hcStyle.fromLayout) applyStyle()
    }
}
