package com.galbevo.dorrerix.entity

/** One page of messages of a type, with the merchant's unread count of that type. */
data class MsgPageBean<T>(
    val pageData: PageData<T> = PageData(),
    val unreadNo: Int = 0
) {
    /** The page's messages and how many the type holds in all. */
    data class PageData<T>(
        val dataTotal: Int = 0,
        val data: List<T> = emptyList()
    )
}
