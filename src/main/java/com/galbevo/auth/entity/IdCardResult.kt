package com.galbevo.auth.entity

/** An ID card side as the server recognises it: name and number (front) or validity (back). */
data class IdCardResult(val name: String? = null, val idcard: String? = null, val validDate: String? = null)
