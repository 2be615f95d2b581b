package com.galbevo.auth.entity

/** The saved business licence and the merchant's industry (MCC) code. */
data class BusinessLicense(
    val mccCode: String = "",
    val businessCreditLicensePic: String = "",
    val businessCreditLicensePicUrl: String = "",
    val businessLicenseName: String? = null,
    val businessLicenseNo: String? = null,
    val businessLicenseStartDate: String? = null,
    val businessLicenseEndDate: String? = null,
    val bussinessLicenseAddress: String? = null
)
