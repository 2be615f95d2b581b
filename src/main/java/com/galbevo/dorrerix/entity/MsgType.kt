package com.galbevo.dorrerix.entity

/** How a message's content opens: as HTML on the detail page, or as a web address. */
enum class MsgType(val value: Int) {
    HTML(1),
    URL(2)
}
