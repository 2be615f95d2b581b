package app.client.main.widget.popup

import androidx.fragment.app.FragmentActivity
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean

/** Tells the merchant that the account is flagged as abnormal. */
class AnomalyTipPopup(activity: FragmentActivity) : TipDialog(activity) {
    init {
        setTipMsg(TipMsgBean("账户异常", "您的账户存在异常，请联系客服处理", "知道了", ""))
    }
}
