package com.galbevo.commonbase.dialog

import android.content.Context
import android.widget.TextView
import com.galbevo.dorrerix.R
import razerdp.basepopup.BasePopupWindow

/** The consent dialog: a title, the text with its links, and decline and agree buttons. */
class PrivacyDialog(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.dialog_privacy)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvPrivacyTitle).text = title
    }

    fun getContentView(): TextView = findViewById(R.id.tvPrivacyContent)

    fun setNegativeButton(text: String, action: () -> Unit) = setButton(R.id.tvPrivacyNegative, text, action)

    fun setPositiveButton(text: String, action: () -> Unit) = setButton(R.id.tvPrivacyPositive, text, action)

    private fun setButton(id: Int, text: String, action: () -> Unit) {
        findViewById<TextView>(id).apply {
            this.text = text
            setOnClickListener { action() }
        }
    }

    private var onAgree: ((Boolean) -> Unit)? = null

    /** Type 1: consent to the location permission; a button tells the agree listener the choice, then closes. */
    fun setPrivacyType(type: Int) {
        if (type != 1) return
        setTitle("位置信息授权")
        getContentView().text = "为向您展示所在位置并便于办理收款业务，我们需要获取您的位置信息。拒绝不影响其他功能的使用。"
        setNegativeButton("不同意") {
            onAgree?.invoke(false)
            dismiss()
        }
        setPositiveButton("同意") {
            onAgree?.invoke(true)
            dismiss()
        }
    }

    fun setOnAgreeListener(listener: (Boolean) -> Unit) {
        onAgree = listener
    }
}
