/*
 * Binds each DrainageBean's guideImgUrl into the banner's image view and clips that view to a
 * rounded rectangle whose radius comes from the radiusRes dimension.
 */
package com.galbevo.trade.adapter

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.trade.entity.DrainageBean
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/** The trade screens' banners: each bean's image, with corners rounded by the [radiusRes] dimen. */
class BannerAdapter(data: MutableList<DrainageBean>, private val radiusRes: Int) :
    BannerImageAdapter<DrainageBean>(data) {
    /** The position the screen shows first. */
    var currentItem = 0

    override fun onBindView(holder: BannerImageHolder, data: DrainageBean, position: Int, size: Int) {
        // The radius is read from the resource on every bind.
        val radius = DisplayUtils.getDimension(radiusRes)
        holder.imageView.outlineProvider = object : ViewOutlineProvider() {
            // The outline uses the view's current width and height, so the rounding follows the
            // view's size.
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        // Without clipToOutline the outline would only shape shadows and the image would keep
        // square corners.
        holder.imageView.clipToOutline = true
        ImageLoader.loadImage(data.guideImgUrl, holder.imageView)
    }
}
