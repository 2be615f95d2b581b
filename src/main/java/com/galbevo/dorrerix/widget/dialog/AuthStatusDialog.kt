/*
 * Maps an audit code to a title and shows it over the server's description in a one-button tip.
 */
package com.galbevo.dorrerix.widget.dialog

import android.content.Context
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean

/** The merchant's audit state (see MerchantStateBean) with the server's description. */
class AuthStatusDialog(context: Context) : TipDialog(context) {

    fun showAuthStatus(authCode: Int, desc: String) {
        // Codes 0 and 2 read as under review and 3 as passed; any other code, such as 1, falls to
        // not passed.
        val title = when (authCode) {
            0, 2 -> "资料审核中"
            3 -> "审核通过"
            else -> "审核未通过"
        }
        setTipMsg(TipMsgBean(title, desc, "知道了", ""))
        showPopupWindow()
    }
}
