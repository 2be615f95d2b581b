package com.galbevo.commonbase.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.dorrerix.R
import razerdp.basepopup.BasePopupWindow

/**
 * A message with a sure and a cancel button (ids tipSure, tipCancel). A tap on either goes to the
 * tip click listener, or closes the dialog while none is set.
 */
open class TipDialog(context: Context?) : BasePopupWindow(context) {
    private var tipClickListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.dialog_tip)
        for (id in intArrayOf(R.id.tipSure, R.id.tipCancel)) {
            findViewById<View>(id).setOnClickListener { v ->
                val listener = tipClickListener
                if (listener != null) listener.onClick(v) else dismiss()
            }
        }
    }

    fun setTipMsg(bean: TipMsgBean) {
        setText(R.id.tvTipTitle, bean.tipTitle)
        setText(R.id.tvTipContent, bean.tipContent)
        setText(R.id.tipSure, bean.tipSure)
        setText(R.id.tipCancel, bean.tipCancel)
    }

    fun setOnTipClickListener(listener: View.OnClickListener) {
        tipClickListener = listener
    }

    private fun setText(id: Int, text: String) {
        findViewById<TextView>(id).apply {
            this.text = text
            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
