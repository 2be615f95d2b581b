package com.galbevo.dorrerix.entity

/** An SVIP plan: its id, name and price in cents. */
data class SvipListBean(
    val id: String? = null,
    val vipName: String? = null,
    val vipPrice: Long = 0
)
