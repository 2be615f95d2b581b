package com.galbevo.dorrerix.entity

/** One entry of the home tab's icon grid: [iconType] tells what a tap opens, [skipUrl] a web page. */
data class IconInfoBean(
    val iconName: String = "",
    val iconType: Int = 0,
    val skipUrl: String = "",
    val iconUrl: String? = null
)
