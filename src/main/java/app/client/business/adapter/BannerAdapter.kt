package app.client.business.adapter

import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/** Banner pages: the image each bean's remark names, [defaultRes] until it has loaded. */
class BannerAdapter(list: List<StaticCommonBean>, private val defaultRes: Int) :
    BannerImageAdapter<StaticCommonBean>(list) {

    override fun onBindView(holder: BannerImageHolder, data: StaticCommonBean, position: Int, size: Int) {
        ImageLoader.loadImage(data.remark, holder.imageView, defaultRes)
    }
}
