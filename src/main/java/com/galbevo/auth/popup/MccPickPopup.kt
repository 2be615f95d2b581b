/*
 * Works the same way as the city picker but is fed by the industry list. showPopup loads the
 * categories under TOP, and picking one loads the categories under its mcc code into the second
 * column.
 */
package com.galbevo.auth.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.module.business.record.RequestHelper
import com.galbevo.auth.R
import com.galbevo.auth.entity.MerchantMccBean
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.widget.picker.OptionPicker
import com.galbevo.commonbusiness.entity.ResponseInfo
import razerdp.basepopup.BasePopupWindow

/** Picks the industry (MCC): the server's categories, then the chosen category's own. */
class MccPickPopup(context: Context) : BasePopupWindow(context) {
    /**
     * Lets a fragment open the popup; requireContext throws if the fragment is not attached.
     */
    constructor(fragment: Fragment) : this(fragment.requireContext())

    private val picker: OptionPicker

    init {
        setContentView(R.layout.auth_popup_picker)
        findViewById<TextView>(R.id.tvPickerTitle).text = "选择行业类别"
        picker = findViewById(R.id.picker)
        // Items arrive typed as Any and the label casts them, so only MerchantMccBean items may be
        // given to this picker.
        picker.label = { (it as MerchantMccBean).name }
        picker.onFirstPicked = { load((it as MerchantMccBean).mcc, picker::setSecondItems) }
        // Closes only when confirm returns true; otherwise the popup stays open for another pick.
        findViewById<View>(R.id.tvConfirm).setOnClickListener { if (picker.confirm()) dismiss() }
    }

    fun getPicker(): OptionPicker = picker

    /** Shows the top categories. */
    fun showPopup() {
        load(TOP, picker::setFirstItems)
        showPopupWindow()
    }

    private fun load(parent: String, show: (List<Any>) -> Unit) {
        val body = RequestBodyUtils.mapToRawBody(mapOf("parent" to parent))
        RequestHelper.request(AuthNetWork.getAuthApi().getMccList(body),
            object : ResponseObserver<ResponseInfo<MutableList<MerchantMccBean>>>(context) {
                override fun onNext(t: ResponseInfo<MutableList<MerchantMccBean>>) {
                    // Only a successful answer changes a column; a failed one leaves the shown
                    // items in place.
                    if (t.isSuccessResult) show(t.data)
                }
            })
    }

    companion object {
        /** The parent of the top categories. */
        const val TOP = "9999"
    }
}
