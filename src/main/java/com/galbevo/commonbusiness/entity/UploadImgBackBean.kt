package com.galbevo.commonbusiness.entity

/** The server's answer to an image upload: where it keeps the file. */
data class UploadImgBackBean(
    val filepath: String = ""
)
