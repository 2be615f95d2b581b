/*
 * A two-column picker. show loads the provinces (parent 0) into the first column, and each
 * province picked loads its cities into the second. Both columns use the same zone-list request,
 * which is tied to no lifecycle.
 */
package com.galbevo.auth.popup

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.module.business.record.RequestHelper
import com.galbevo.auth.R
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.widget.picker.OptionPicker
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.ZoneInfo
import razerdp.basepopup.BasePopupWindow

/** Picks a province, then one of its cities, from the server's lists. */
class CityPickPopup(fragment: Fragment) : BasePopupWindow(fragment.requireContext()) {
    private val picker: OptionPicker

    init {
        setContentView(R.layout.auth_popup_picker)
        findViewById<TextView>(R.id.tvPickerTitle).text = "选择开户地区"
        picker = findViewById(R.id.picker)
        // Items arrive typed as Any, so the label casts them to ZoneInfo; a null name shows as
        // empty text.
        picker.label = { (it as ZoneInfo).name ?: "" }
        picker.onFirstPicked = { load((it as ZoneInfo).code, picker::setSecondItems) }
        // The popup stays open while confirm returns false.
        findViewById<View>(R.id.tvConfirm).setOnClickListener { if (picker.confirm(true)) dismiss() }
    }

    /**
     * Exposes the picker so callers can reach it outside the popup.
     */
    fun zonePicker(): OptionPicker = picker

    /** Shows the provinces. */
    fun show() {
        load(0, picker::setFirstItems)
        showPopupWindow()
    }

    private fun load(parent: Long, show: (List<Any>) -> Unit) {
        val body = RequestBodyUtils.mapToRawBody(mapOf("parent" to parent))
        RequestHelper.request(AuthNetWork.getAuthApi().getZoneList(body),
            object : ResponseObserver<ResponseInfo<List<ZoneInfo>>>(context) {
                override fun onNext(t: ResponseInfo<List<ZoneInfo>>) {
                    // Only a successful answer changes a column; a failed one leaves the items
                    // already shown in place.
                    if (t.isSuccessResult) show(t.data)
                }
            })
    }
}
