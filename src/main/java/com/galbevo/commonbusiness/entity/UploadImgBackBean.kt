package com.galbevo.commonbusiness.entity

import com.galbevo.commonbase.entity.BankCardResult
import com.tencent.cloud.huiyansdkocr.net.EXIDCardResult

/**
 * The server's answer to an image upload: where it keeps the file; after a recognition also what
 * the photo shows (a bank card, or an ID card's front or back side).
 */
data class UploadImgBackBean(
    val filepath: String = "",
    val backBean: BankCardResult? = null,
    val idCardFrontSide: EXIDCardResult? = null,
    val idCardBackSide: EXIDCardResult? = null
)
