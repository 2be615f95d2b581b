/*
 * Tracks a single selected plan position. selectItem redraws only the old and new rows, and
 * convert sets each card's tick and outline from that position.
 */
package app.svip.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbevo.commonbase.util.MoneyFormatter
import com.galbevo.commonbase.widget.HcRelativeLayout
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.SvipListBean

/** The SVIP plans side by side; the selected one is marked and its price shown beside the buy button. */
class SvipPlanAdapter : BaseQuickAdapter<SvipListBean, BaseViewHolder>(R.layout.item_svip) {
    /**
     * This is an index into data. It starts at the first plan, so a new list shows its first plan
     * selected.
     */
    private var selected = 0

    fun getSelectedPosition(): Int = selected

    fun selectItem(position: Int, priceView: TextView) {
        val old = selected
        selected = position
        // Both rows are rebound, so the old one loses its tick and red outline and the new one
        // gains them.
        notifyItemChanged(old)
        notifyItemChanged(position)
        priceView.text = "¥${MoneyFormatter.formatAmount(data[position].vipPrice)}"
    }

    override fun convert(holder: BaseViewHolder, item: SvipListBean) {
        val isSelected = holder.adapterPosition == selected
        holder.setText(R.id.tvSvip, item.vipName)
            .setText(R.id.tvSvipCost, MoneyFormatter.formatAmount(item.vipPrice))
            .setGone(R.id.ivSelected, !isSelected)
        val card = holder.itemView as HcRelativeLayout
        card.setStrokeColor(ContextCompat.getColor(context, if (isSelected) R.color.app_text_red else R.color.app_line_grey))
        card.applyStyle()
    }
}
