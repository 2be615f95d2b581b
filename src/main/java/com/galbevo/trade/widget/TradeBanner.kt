package com.galbevo.trade.widget

import android.content.Context
import android.util.AttributeSet
import com.galbevo.trade.adapter.BannerAdapter
import com.galbevo.trade.entity.DrainageBean
import com.youth.banner.Banner

/** The trade screens' banner: a youth Banner typed for their banners, so it takes their adapter. */
class TradeBanner(context: Context, attrs: AttributeSet?) : Banner<DrainageBean, BannerAdapter>(context, attrs)
