package com.galbevo.dorrerix.widget.popup

import android.content.Context
import android.view.View
import com.galbevo.dorrerix.R
import razerdp.basepopup.BasePopupWindow

/** Asks before merged settlement is turned on: cancel (btnCancel) or sure (btnSure). */
class MergeAccountPopup(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.popup_merge_account)
    }

    fun setButtonClickListener(listener: (View) -> Unit) {
        findViewById<View>(R.id.btnCancel).setOnClickListener(listener)
        findViewById<View>(R.id.btnSure).setOnClickListener(listener)
    }
}
