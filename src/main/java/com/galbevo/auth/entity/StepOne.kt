/*
 * Immutable identity and business-location record; each ID card side is kept as an image string
 * and a URL, and the location is split into province, city and area zones.
 */
package com.galbevo.auth.entity

import com.galbevo.commonbase.entity.CommonEnum
import com.galbevo.commonbusiness.entity.ZoneInfo

data class StepOne(
    val addressDetail: String,
    val biometricsFlag: Boolean,
    val bizCity: ZoneInfo,
    val bizProv: ZoneInfo,
    val bizArea: ZoneInfo,
    val idCardBackImg: String,
    val idCardFrontImg: String,
    val idCardFrontUrl: String,
    val idCardBackUrl: String,
    val idCardNo: String,
    val realName: String,
    val gender: CommonEnum,
    val acctValidRange: String)
