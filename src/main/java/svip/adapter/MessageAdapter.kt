package svip.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.SysMsgBean

/** Rows of the message tab's lists: the title, with a dot while the message is unread. */
open class MessageAdapter(data: MutableList<SysMsgBean>) :
    BaseQuickAdapter<SysMsgBean, BaseViewHolder>(R.layout.item_message, data) {

    override fun convert(holder: BaseViewHolder, item: SysMsgBean) {
        holder.setText(R.id.tvMsgTitle, item.title)
        holder.getView<View>(R.id.vUnread).visibility = if (item.isRead) View.INVISIBLE else View.VISIBLE
    }
}
