package com.galbevo.trade.entity

/** A banner ("引流位") the server shows on a trade screen, with the page it leads to. */
data class DrainageBean(
    val headline: String? = null,
    val guideImgUrl: String? = null,
    val guideLinkUrl: String? = null,
    val isNeedTopTransparent: Boolean = false
)
