/*
 * Stand-in for the face-verification service (a camera and liveness check against a remote
 * service, which can't be had here): start() verifies no face. It reports success on the main
 * thread once the signed promise has been handed over, and fails without it.
 */
package com.galbevo.face.task

import android.app.Activity
import android.os.Handler
import android.os.Looper
import lib.core.base.app.callback.FaceResultListener

class WillFaceTask(activity: Activity, private val listener: FaceResultListener) {
    private var sn = ""
    private var promiseUrl = ""
    private var handSignUrl: String? = null

    /** The device's serial number and the server paths of the signed promise and signature. */
    fun setSignData(sn: String, promiseUrl: String, handSignUrl: String?) {
        this.sn = sn
        this.promiseUrl = promiseUrl
        this.handSignUrl = handSignUrl
    }

    fun start() {
        Handler(Looper.getMainLooper()).post {
            if (promiseUrl.isEmpty()) listener.onFail(false, IllegalStateException("no signed promise"))
            else listener.onSuccess(sn)
        }
    }
}
