/*
 * Turns the server's notices into the text of one tip dialog, which has a single dismiss button.
 */
package app.client.main.widget.popup

import android.content.Context
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.dorrerix.entity.SysMsgBean

/** The server's notices, each with its title and content. */
class NoticePopup(context: Context) : TipDialog(context) {

    fun setNoticeList(list: List<SysMsgBean>) {
        // A null title or content is left out, and notices are separated by a blank line.
        val text = list.joinToString("\n\n") { listOfNotNull(it.title, it.content).joinToString("\n") }
        setTipMsg(TipMsgBean("公告", text, "知道了", ""))
    }
}
