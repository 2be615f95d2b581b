/*
 * Binds each icon row by putting the item's name in the label and loading its image URL into the
 * icon, with the default home icon shown until the image loads.
 */
package svip.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.IconInfoBean

/** The home tab's icon grid: each icon's image and name. */
class IconAdapter : BaseQuickAdapter<IconInfoBean, BaseViewHolder>(R.layout.item_home_icon) {

    override fun convert(holder: BaseViewHolder, item: IconInfoBean) {
        holder.setText(R.id.tvIconName, item.iconName)
        ImageLoader.loadImage(item.iconUrl, holder.getView(R.id.ivIcon), R.drawable.icon_home_default)
    }
}
