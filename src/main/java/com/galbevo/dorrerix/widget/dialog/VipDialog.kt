package com.galbevo.dorrerix.widget.dialog

import android.content.Context
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean

/** The SVIP offer (the VIP tab's plans). */
class VipDialog(context: Context) : TipDialog(context) {
    init {
        setTipMsg(TipMsgBean("", "开通SVIP，享超低费率", "知道了", ""))
    }
}
