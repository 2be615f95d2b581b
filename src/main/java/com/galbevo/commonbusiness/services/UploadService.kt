/*
 * Reads a local image as bytes, recompressing it if needed, and posts them as a multipart part
 * named "file" to upload/image. The server's answer comes back as an Observable. Reading,
 * compressing and the request all run on the io scheduler through subscribeOn.
 */
package com.galbevo.commonbusiness.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.ByteArrayOutputStream
import java.io.File

/** Uploads images (on the io thread) to the server, which answers with the path it keeps them under. */
object UploadService {
    private val JPEG = MediaType.parse("image/jpeg")

    interface UploadApi {
        @Multipart
        @POST("upload/image")
        fun upload(@Part file: MultipartBody.Part): Observable<ResponseInfo<UploadImgBackBean>>
    }

    /** The image as it is, or recompressed until it fits in [maxBytes]. */
    @JvmStatic
    fun uploadImage(path: String, maxBytes: Long): Observable<ResponseInfo<UploadImgBackBean>> =
        Observable.fromCallable {
            val file = File(path)
            if (file.length() <= maxBytes) file.readBytes() else {
                val bitmap = BitmapFactory.decodeFile(path)
                var quality = 90
                var bytes = jpeg(bitmap, quality)
                // Quality falls in steps of 10 from 90 and stops at 10. For example, with maxBytes
                // at 500 KB, an image of 700 KB at 90 and 450 KB at 80 stops at 80. An image still
                // too big at 10 is sent at 10 anyway.
                while (bytes.size > maxBytes && quality > 10) {
                    quality -= 10
                    bytes = jpeg(bitmap, quality)
                }
                bytes
            }
        }.flatMap { send(File(path).name, it) }.subscribeOn(Schedulers.io())

    /** The image recompressed as a JPEG of [quality] (0-100). */
    @JvmStatic
    fun uploadCompressImage(path: String, quality: Int): Observable<ResponseInfo<UploadImgBackBean>> =
        Observable.fromCallable { jpeg(BitmapFactory.decodeFile(path), quality) }
            .flatMap { send(File(path).name, it) }.subscribeOn(Schedulers.io())

    private fun jpeg(bitmap: Bitmap, quality: Int): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()

    /**
     * A Retrofit service is created on every call. The part keeps the original file's name even
     * when its bytes were recompressed.
     */
    private fun send(name: String, bytes: ByteArray): Observable<ResponseInfo<UploadImgBackBean>> =
        HttpClient.create(UploadApi::class.java)
            .upload(MultipartBody.Part.createFormData("file", name, RequestBody.create(JPEG, bytes)))
}
