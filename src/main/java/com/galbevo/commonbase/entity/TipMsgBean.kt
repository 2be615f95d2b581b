package com.galbevo.commonbase.entity

/** The texts of a [com.galbevo.commonbase.dialog.TipDialog]; an empty text hides its view. */
class TipMsgBean(
    var tipTitle: String = "",
    var tipContent: String = "",
    var tipSure: String = "确定",
    var tipCancel: String = "取消"
)
