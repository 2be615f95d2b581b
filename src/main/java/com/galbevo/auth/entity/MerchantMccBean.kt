package com.galbevo.auth.entity

/** One industry category (MCC) of the server's list. */
data class MerchantMccBean(val name: String = "", val mcc: String = "")
