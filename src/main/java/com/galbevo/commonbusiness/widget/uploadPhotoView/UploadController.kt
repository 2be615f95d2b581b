package com.galbevo.commonbusiness.widget.uploadPhotoView

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.module.business.record.RequestHelper
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import com.galbevo.commonbusiness.services.UploadService
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.File

/**
 * The one controller of an [UploadPhotoView]: picks a photo with the system's image picker, shows
 * it, uploads it through [UploadService], has it recognised when the view names a [recognize]
 * kind, and reports each stage to its [UploadCallback].
 */
class UploadController(private val view: UploadPhotoView, private val recognize: String?) {
    private var callback: UploadCallback? = null
    private var launcher: ActivityResultLauncher<String>? = null
    private val activity: ComponentActivity
        get() {
            var context: Context = view.context
            while (context !is ComponentActivity) context = (context as ContextWrapper).baseContext
            return context
        }

    interface RecognizeApi {
        /** What the uploaded photo at {filepath} shows, as a recognition of {type}. */
        @POST("upload/recognize")
        fun recognize(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<UploadImgBackBean>>
    }

    fun setCallback(callback: UploadCallback) {
        this.callback = callback
    }

    /** Opens the image picker; the photo picked goes on to [upload]. */
    fun pick() {
        val launcher = launcher ?: activity.activityResultRegistry.register(
            "uploadPhoto" + System.identityHashCode(this), ActivityResultContracts.GetContent()
        ) { uri -> if (uri != null) upload(copy(uri)) }.also { launcher = it }
        launcher.launch("image/*")
    }

    /** Shows the photo at [path], uploads it and, for a recognising view, has it recognised. */
    private fun upload(path: String) {
        ImageLoader.loadImage(path, view.photoView)
        callback?.onFilePathSelected(path)
        RequestHelper.request(UploadService.uploadImage(path, MAX_BYTES), activity,
            object : ResponseObserver<ResponseInfo<UploadImgBackBean>>(activity) {
                override fun onNext(t: ResponseInfo<UploadImgBackBean>) {
                    if (!t.isSuccessResult) return reset()
                    callback?.onUploaded(t.data)
                    if (recognize != null) recognise(t.data.filepath)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    reset()
                }
            })
    }

    private fun recognise(filepath: String) {
        val params = mapOf("filepath" to filepath, "type" to recognize!!)
        RequestHelper.request(HttpClient.create(RecognizeApi::class.java).recognize(params), activity,
            object : ResponseObserver<ResponseInfo<UploadImgBackBean>>(activity) {
                override fun onNext(t: ResponseInfo<UploadImgBackBean>) {
                    if (t.isSuccessResult) callback?.onRecognized(t.data)
                }
            })
    }

    private fun reset() {
        view.photoView.setImageDrawable(null)
        callback?.onReset()
    }

    /** The picked photo as a file of this app's (the picker hands a content address). */
    private fun copy(uri: Uri): String {
        val file = File(view.context.cacheDir, "upload_" + System.currentTimeMillis() + ".jpg")
        view.context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    fun release() {
        launcher?.unregister()
        launcher = null
    }

    companion object {
        /** Photos above this size are recompressed before the upload. */
        const val MAX_BYTES = 500 * 1024L
    }
}
