package app.modules.main.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.UpdateInfo
import razerdp.basepopup.BasePopupWindow

/** The start-up update offer: the new version, an update button and a close icon. */
class UpdatePopupDialog(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.popup_update_dialog)
    }

    fun setUpdateInfo(info: UpdateInfo) {
        findViewById<TextView>(R.id.tvUpdateVersion).text = "发现新版本 ${info.version}"
    }

    /** [listener] hears the update button (tv_update) and the close icon (iv_exit). */
    fun setOnClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.tv_update).setOnClickListener(listener)
        findViewById<View>(R.id.iv_exit).setOnClickListener(listener)
    }
}
