package app.client.main.widget.popup

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.ui.security.SecurityActivity

/** Asks a merchant without a login password to set one up, on the security page. */
class AccountSetupPopup(activity: FragmentActivity) : TipDialog(activity) {
    init {
        setTipMsg(TipMsgBean("设置登录密码", "您的账户尚未设置登录密码，请前往安全设置", "去设置", "稍后"))
        setOnTipClickListener { v ->
            if (v.id == R.id.tipSure) activity.startActivity(Intent(activity, SecurityActivity::class.java))
            dismiss()
        }
    }
}
