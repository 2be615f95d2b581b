/*
 * Holds three shop photos, each as a path field plus a separate URL field; all six are required
 * strings.
 */
package com.galbevo.auth.entity

data class ShopInfo(
    /**收银台照片路径*/
    val cashierDeskPic: String,
    /**门头照片路径*/
    val shopGatePic: String,
    /**店内照片路径*/
    val shopInsidePlacePic: String,
    val cashierDeskPicUrl: String,
    val shopGatePicUrl: String,
    val shopInsidePlacePicUrl: String
)
