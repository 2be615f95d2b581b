package com.galbevo.commonbusiness.entity

/** A province, city or area: its name and code. */
data class ZoneInfo(val name: String? = null, val code: Long = 0)
