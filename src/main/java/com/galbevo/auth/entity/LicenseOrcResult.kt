package com.galbevo.auth.entity

/** A business licence as recognised from its photo ([licenseImg]: the photo's server path). */
data class LicenseOrcResult(
    val licenseName: String? = null,
    val licenseImg: String = "",
    val licenseRegNo: String? = null,
    val license_reg_time: String? = null,
    val license_valid_time: String? = null,
    val license_address: String? = null
)
