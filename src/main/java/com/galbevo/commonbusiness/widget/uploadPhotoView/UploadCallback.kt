package com.galbevo.commonbusiness.widget.uploadPhotoView

import com.galbevo.commonbusiness.entity.UploadImgBackBean

/** What an [UploadController] reports of a photo: picked, uploaded, recognised, or cleared. */
interface UploadCallback {
    /** A photo was picked: its local file. */
    fun onFilePathSelected(filepath: String)

    /** The server keeps it: [bean] holds its server path. */
    fun onUploaded(bean: UploadImgBackBean)

    /** For a view with app:recognize: what the photo shows. */
    fun onRecognized(bean: UploadImgBackBean)

    /** The upload failed: the photo is cleared. */
    fun onReset()
}
