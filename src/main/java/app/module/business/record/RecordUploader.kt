/*
 * Builds a multipart request from the recording file and three text fields, through a Retrofit
 * interface that HttpClient creates, and returns it without subscribing. Nothing is sent until
 * someone subscribes. At that point the file is wrapped and the request goes out on the io
 * scheduler. A null path fails inside fromCallable, so it reaches the subscriber as an error
 * instead of throwing at the call.
 */
package app.module.business.record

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
import java.io.File

/** Uploads the screen recording of a signing with the order and the signed images' server paths. */
object RecordUploader {
    private val MP4 = MediaType.parse("video/mp4")

    interface RecordApi {
        @Multipart
        @POST("upload/video")
        fun upload(@Part file: MultipartBody.Part, @Part("orderNo") orderNo: RequestBody,
                   @Part("signUrl") signUrl: RequestBody, @Part("handSignUrl") handSignUrl: RequestBody
        ): Observable<ResponseInfo<UploadImgBackBean>>
    }

    /** Sends the recording at [filePath] on the io thread. */
    @JvmStatic
    fun uploadVideo(filePath: String?, signUrl: String, orderNo: String, handSignUrl: String):
            Observable<ResponseInfo<UploadImgBackBean>> =
        Observable.fromCallable { File(filePath!!) }
            .flatMap { file ->
                HttpClient.create(RecordApi::class.java).upload(
                    MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MP4, file)),
                    text(orderNo), text(signUrl), text(handSignUrl))
            }
            .subscribeOn(Schedulers.io())

    /**
     * Each text field is sent as a form-typed part holding the value exactly as given.
     */
    private fun text(value: String) = RequestBody.create(MultipartBody.FORM, value)
}
