/*
 * Pairs business license details with shop photo information in one immutable value.
 */
package com.galbevo.auth.entity

data class StepOneExt(
    /**营业执照信息*/
    val businessLicense: BusinessLicense,
    /**门店照片信息*/
    val shopInfo: ShopInfo
)
