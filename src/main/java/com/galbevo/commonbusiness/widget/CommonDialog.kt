package com.galbevo.commonbusiness.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.dorrerix.R

/**
 * A message with a cancel and a confirm button, or one button after [showSingleButton]; each
 * button runs the action set for it. Its default message asks the merchant to finish
 * authentication, as the main screen's dialog for status 100 shows it; [setContent] replaces it.
 */
class CommonDialog(context: Context) : TipDialog(context) {
    private var cancelAction: () -> Unit = { dismiss() }
    private var confirmAction: () -> Unit = { dismiss() }

    init {
        setTipMsg(TipMsgBean(tipContent = "您尚未完成商户认证，请先完成认证"))
        setOnTipClickListener { v -> if (v.id == R.id.tipCancel) cancelAction() else confirmAction() }
    }

    fun setCancelButton(action: () -> Unit) {
        cancelAction = action
    }

    fun setConfirmButton(action: () -> Unit) {
        confirmAction = action
    }

    fun showSingleButton() {
        findViewById<View>(R.id.tipCancel).visibility = View.GONE
    }

    fun setContent(content: String?) {
        findViewById<TextView>(R.id.tvTipContent).apply {
            text = content
            visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setSingleButton(text: String, action: () -> Unit) {
        findViewById<TextView>(R.id.tipSure).text = text
        confirmAction = action
    }
}
