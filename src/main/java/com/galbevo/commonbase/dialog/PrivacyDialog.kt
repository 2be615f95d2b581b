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
}
