package com.galbevo.commonbusiness.entity

/** One entry of the server's static configuration (a name, its value and a remark). */
data class StaticCommonBean(
    val resName: String? = null,
    val resValue: String = "",
    val remark: String? = null
)
