package com.galbevo.dorrerix.entity

/** A message or notice from the server; [msgType] tells how its content opens (see MsgType). */
data class SysMsgBean(
    val id: String = "",
    val title: String? = null,
    val content: String = "",
    val msgType: Int = 0,
    var isRead: Boolean = false
)
