package com.galbevo.commonbusiness.entity

/** One page of a list, with how many items the whole list holds. */
data class PagingBean<T>(
    val dataTotal: Int = 0,
    val data: List<T> = emptyList()
)
