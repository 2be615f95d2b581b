/*
 * Fills in the offered version and routes both buttons to a single listener, which must tell them
 * apart by the view it is handed.
 */
package com.galbevo.dorrerix.widget.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.UpdateInfo
import razerdp.basepopup.BasePopupWindow

/** The mine tab's update offer: the new version, update (btnUpdate) or cancel (btnCancel). */
class UpdatePopup(context: Context) : BasePopupWindow(context) {

    /**
     * The layout is set first, since both setters look their views up in it.
     */
    init {
        setContentView(R.layout.popup_update)
    }

    /**
     * Only the version number is shown; downloadUrl and isUpdate stay with the caller.
     */
    fun setUpdateInfo(info: UpdateInfo) {
        findViewById<TextView>(R.id.tvUpdateVersion).text = "发现新版本 ${info.version}"
    }

    fun setUpdateClickListener(listener: (View?) -> Unit) {
        findViewById<View>(R.id.btnCancel).setOnClickListener(listener)
        findViewById<View>(R.id.btnUpdate).setOnClickListener(listener)
    }
}
