package com.galbevo.commonbusiness.entity

import java.io.Serializable

/** A bank branch: its name, code and full name. Serializable, as it comes back in an Intent. */
data class BranchBankInfo(
    val bankName: String? = null,
    val zbankCode: String? = null,
    val zbankFullName: String? = null
) : Serializable
