package svip.adapter

import androidx.core.content.ContextCompat
import com.app.base.adapter.BaseListAdapter
import com.galbevo.commonbase.util.MoneyFormatter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbevo.commonbase.widget.HcRelativeLayout
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.SvipListBean

class SvipListAdapter : BaseListAdapter<SvipListBean, BaseViewHolder>(R.layout.item_svip) {

    // Adapter position of the highlighted item, -1 when none is selected
    var selectedPosition = -1
    fun updateItemState(holder: BaseViewHolder, selected: Boolean) {
        val itemView = holder.itemView as HcRelativeLayout
        if (selected) {
            holder.setGone(R.id.ivSelected, false)
            itemView.setStrokeColor(ContextCompat.getColor(context, R.color.app_text_red))
        } else {
            holder.setGone(R.id.ivSelected, true)
            itemView.setStrokeColor(ContextCompat.getColor(context, R.color.app_line_grey))
        }
        itemView.applyStyle()
    }


    override fun convert(holder: BaseViewHolder, item: SvipListBean) {
        holder.setText(R.id.tvSvip, "" + item.vipName)
        holder.setText(R.id.tvSvipCost, MoneyFormatter.formatAmount(item.vipPrice))
        updateItemState(holder, selectedPosition == holder.adapterPosition)
    }
}
