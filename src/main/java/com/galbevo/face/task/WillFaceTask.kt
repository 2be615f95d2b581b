/*
 * The face-verification task of the machine sign screen. Its face and liveness check is a
 * stand-in (a camera and a remote liveness service, which can't be had here): it passes once the
 * signed promise has been handed over, fails without it, and makes an order number for each check.
 * What follows a passed check is the app's own: the screen recording is stopped and uploaded with
 * that order number and the sign data, and success is reported once the server has accepted it.
 */
package com.galbevo.face.task

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.module.business.record.ScreenRecorder
import lib.core.base.app.callback.FaceResultListener

class WillFaceTask(activity: Activity, private val listener: FaceResultListener) {
    private var promiseUrl = ""
    private var handSignUrl: String? = null

    /** The device's serial number (not needed by the check) and the server paths of the signed promise and signature. */
    fun setSignData(sn: String, promiseUrl: String, handSignUrl: String?) {
        this.promiseUrl = promiseUrl
        this.handSignUrl = handSignUrl
    }

    fun start() {
        Handler(Looper.getMainLooper()).post {
            if (promiseUrl.isEmpty()) listener.onFail(false, IllegalStateException("no signed promise"))
            else uploadRecording("WF" + System.currentTimeMillis())
        }
    }

    /** Stops the recording and uploads it with the check's order number and the sign data. */
    private fun uploadRecording(orderNo: String) {
        ScreenRecorder.stopRecording()
        ScreenRecorder.uploadSignedRecording(orderNo, promiseUrl, handSignUrl ?: "") { result ->
            if (result.isSuccessResult) listener.onSuccess(orderNo)
            else listener.onFail(false, IllegalStateException(result.msg))
        }
    }
}
