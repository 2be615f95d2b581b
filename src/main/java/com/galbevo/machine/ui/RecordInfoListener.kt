/*
 * Singleton MediaRecorder info listener that shows a toast when the recorder reports reaching its
 * maximum file size or maximum duration, ignoring every other info code.
 */
package com.galbevo.machine.ui

import android.media.MediaRecorder
import com.galbevo.commonbase.util.ToastUtils

object RecordInfoListener : MediaRecorder.OnInfoListener {
    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
        when (what) {
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED -> {
                ToastUtils.show("认证视频过大，请重新认证")
            }
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED -> {
                ToastUtils.show("认证超时")
            }

        }
    }
}
