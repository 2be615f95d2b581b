/*
 * Records the screen, together with microphone audio, into one fixed MP4 file in app-specific
 * external storage, and uploads that file. The steps must run in this order: startRecording gets
 * the projection service and configures and prepares the MediaRecorder. requestPermission then
 * launches the capture consent screen. startProjection, fed by the activity result, mirrors the
 * screen onto the recorder's surface through a virtual display. start then begins encoding.
 * stopRecording, release or the system ending the projection tears everything down. All of this
 * state lives in one shared object, and the RecordState value decides whether start and stop may
 * touch the recorder.
 */
package app.module.business.record

import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Environment
import android.os.Handler
import com.galbevo.commonbase.base.BaseApplication
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

object ScreenRecorder {
    /**
     * The same 480x640 size is used for the virtual display and for the encoder, so the mirrored
     * frames match the video size.
     */
    private const val VIDEO_WIDTH = 480
    private const val VIDEO_HEIGHT = 640
    private var mediaRecorder: MediaRecorder? = null

    private var projectionManager: MediaProjectionManager? = null
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null

    private var screenDensity: Int = 0
    /**
     * Moves from WAITINIT to PREPARE after a successful prepare, then to START; STOP lasts only
     * until release resets the state to WAITINIT.
     */
    private var state: RecordState = RecordState.WAITINIT

    private enum class RecordState {
        START, STOP, PREPARE, WAITINIT
    }

    private fun createVirtualDisplay(): VirtualDisplay {
        // The recorder's surface exists only after prepare, so this needs a successful
        // startRecording first; if permission was denied and no projection exists, the !! throws.
        return mediaProjection!!.createVirtualDisplay("videoRecorder",
                VIDEO_WIDTH, VIDEO_HEIGHT, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder?.surface, null, null
        )
    }

    /**
     * 文件存放位置
     */
    private fun getOutputFilePath(): String? {
        // Gives <external files dir "video">/Recordings/capture_record.mp4, so each recording
        // replaces the last one and the upload reads this same file. It returns null when storage
        // is not mounted or the folder cannot be created.
        val sdcardDir = BaseApplication.instance!!.getExternalFilesDir("video")?.path +
                File.separator + "Recordings"
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file = File(sdcardDir) //需要存储视频的文件夹
            if (!file.exists()) {  //如果该文件夹不存在，则进行创建
                if (!file.mkdir()) {//创建文件夹
                    return null
                }
            }
            return sdcardDir + File.separator + "capture_record.mp4"
        }
        return null
    }

    /**
     * 配置
     */
    private fun setupRecorder(listener: MediaRecorder.OnInfoListener) {
        // A second call keeps the existing recorder, so its first listener and settings stay in
        // effect.
        if (mediaRecorder != null) {
            return
        }
        mediaRecorder = MediaRecorder()
        //声音来源-设备麦克风，注意：调用顺序，该方法必须放到setOutputFormat(int)之前，否则会抛出IllegalStateException
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        //视频来源-Surface
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        //设置视频输出格式
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        //视频编码格式
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        //音频编码格式
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        //视频码率
        mediaRecorder?.setVideoEncodingBitRate(1048576)
        //配置帧数
        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
        // Takes only the frame rate from the device's 480p camcorder profile; the other profile
        // values are not used.
        mediaRecorder?.setVideoFrameRate(profile.videoFrameRate)

        //录制尺寸
        mediaRecorder?.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT)

        //输出文件
        mediaRecorder?.setOutputFile(getOutputFilePath())

        //视频录制大小
        mediaRecorder?.setMaxFileSize(10L * 1024 * 1024)//10Mb

        //视频录制时长
        mediaRecorder?.setMaxDuration(9 * 60 * 1000) // 9mins
        mediaRecorder?.setOnInfoListener(listener)

        //屏幕密度
        screenDensity = BaseApplication.instance!!.resources.displayMetrics.densityDpi
    }

    /**
     * 准备录制资源
     */
    private fun prepareRecorder() {
        try {
            mediaRecorder?.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
            return
        }
        // This is reached only if prepare succeeds; otherwise the recorder is dropped (the next
        // startRecording sets up a fresh one), the state is unchanged and start() does nothing.
        state = RecordState.PREPARE
    }

    /**
     * 请求权限成功回调
     */
    fun startProjection(resultCode: Int, data: Intent, handler: Handler?) {
        mediaProjection = projectionManager?.getMediaProjection(resultCode, data)
        // The callback calls release when the system ends the projection, for example when the
        // user revokes capture.
        mediaProjection?.registerCallback(ProjectionCallback(), handler)
        virtualDisplay = createVirtualDisplay()
    }

    fun release() {
        mediaProjection?.stop()
        mediaProjection = null
        try {
            // MediaRecorder.stop throws on a recorder that was never started, so it is called only
            // in the START state.
            if (state == RecordState.START) {
                mediaRecorder?.stop()
                state = RecordState.STOP
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        virtualDisplay?.release()
        virtualDisplay = null
        mediaRecorder?.release()
        mediaRecorder = null
        state = RecordState.WAITINIT
    }

    /**
     * 请求录屏权限
     */
    fun requestPermission(activity: FragmentActivity, requestCode: Int) {
        // Consent is requested only while no projection exists, so repeated calls during capture
        // do nothing.
        if (mediaProjection == null) {
            // projectionManager is set only by startRecording; before that, this throws.
            activity.startActivityForResult(projectionManager!!.createScreenCaptureIntent(), requestCode)
        }
    }

    /**
     * 开始录屏
     */
    fun start() {
        // Does nothing unless prepare succeeded, and a second call while recording does not
        // restart the recorder.
        if (state == RecordState.PREPARE) {
            mediaRecorder?.start()
            state = RecordState.START
        }
    }

    fun startRecording(listener: MediaRecorder.OnInfoListener) {
        if (projectionManager == null) {
            projectionManager = BaseApplication.instance!!.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                    as MediaProjectionManager
        }
        setupRecorder(listener)
        prepareRecorder()
    }

    /**
     * 结束录屏，释放资源
     */
    fun stopRecording() {
        try {
            mediaRecorder?.setOnErrorListener(null)
            mediaRecorder?.setPreviewDisplay(null)
            // If stop throws, for example because it came too soon after start and no data was
            // recorded, the error is only printed so that release still frees the display and the
            // recorder.
            if (state == RecordState.START) {
                mediaRecorder?.stop()
                state = RecordState.STOP
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        release()
    }

    private class ProjectionCallback : MediaProjection.Callback() {
        override fun onStop() {
            release()
        }
    }

    /**
     * Passes each response to the optional listener; errors go to the base ResponseObserver
     * handling.
     */
    private class UploadSubscriber(private val listener: ((ResponseInfo<UploadImgBackBean>) -> Unit)?) :
            ResponseObserver<ResponseInfo<UploadImgBackBean>>() {
        override fun onNext(t: ResponseInfo<UploadImgBackBean>) {
            listener?.invoke(t)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    fun uploadSignedRecording(orderNo: String, signUrl: String, handSignUrl: String,
                              listener: ((ResponseInfo<UploadImgBackBean>) -> Unit)?) {
        // Uploads whatever is at the fixed output path at this moment; results are observed on the
        // main thread, so the listener runs there.
        RecordUploader.uploadVideo(getOutputFilePath(), signUrl, orderNo, handSignUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UploadSubscriber(listener))
    }
}
