package com.galbevo.dorrerix.widget.dialog

import android.content.Context
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean

/** Tells a merchant whose account has no machine bound yet (MerchantInfo.isBind false). */
class BindDialog(context: Context) : TipDialog(context) {
    init {
        setTipMsg(TipMsgBean("", "您的账号尚未绑定机具", "知道了", ""))
    }
}
