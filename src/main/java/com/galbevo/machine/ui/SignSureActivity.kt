/*
 * Screen where the merchant reads a promise text, signs on a SignNameView and agrees to an
 * agreement before a face-verification task runs under screen recording. On confirm, the signature
 * and an offscreen-rendered promise page are saved as images in app external storage, uploaded one
 * after the other, and their remote paths are handed to WillFaceTask. Then the audio permission, a
 * foreground ScreenRecordService, the screen-capture consent (request code 200) and finally the
 * recorder and face task start in that order. A promise uploaded earlier is reused when its
 * renamed is99 file and the SpUtils keys MACHINE_PROMISE, MACHINE_PROMISE_SIGN and
 * MACHINE_PROMISE_SIGN_S match the current filePrefix and the user has not touched the signature.
 */
package com.galbevo.machine.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbase.widget.SignNameView
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import com.galbevo.commonbusiness.services.ScreenRecordService
import com.galbevo.face.task.WillFaceTask
import com.galbevo.machine.R
import com.galbevo.machine.entity.WillFaceBean
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.base.BaseApplication
import lib.core.base.app.callback.FaceResultListener
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.BitmapUtils
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbase.util.LogUtils
import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbase.util.ToastUtils
import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import app.module.business.record.ScreenRecorder
import com.galbevo.commonbusiness.services.UploadService
import com.galbevo.commonbusiness.cache.AppCache
import java.io.File

class SignSureActivity : BaseActivity(), View.OnClickListener {

    private var faceTask: WillFaceTask? = null
    /**
     * Set from the "bean" intent extra in initData, which must run before loadPromiseContent and
     * savePromisePage read richText.
     */
    private lateinit var mFaceBean: WillFaceBean
    private var mSn: String = ""
    private val rxPermissions by lazy { RxPermissions(this) }
    private var mAgreementBean: StaticCommonBean? = null
    private var mWillTipBean: StaticCommonBean? = null
    /**
     * Becomes true on any signature path change or reset and never goes back to false, so a
     * touched signature always forces a fresh upload instead of reusing the cached one.
     */
    private var isSign = false
    /**
     * Ties saved files and the MACHINE_PROMISE entry to one merchant/activity pair, for example
     * merchantId "12" and activeId "7" give "12v7" and the file "12v7is98.jpeg".
     */
    private var filePrefix = ""
    private var signUrl = ""
    private var signImagePath = ""

    private fun initData() {

        mSn = intent.getStringExtra("sn") ?: ""
        mFaceBean = intent.getParcelableExtra("bean")!!
        // The fixed fallbacks keep the prefix non-empty when the merchant info or the sysVo is
        // missing.
        val merchantId = AppCache.getInstance().merchantInfo?.value?.merchantId ?: "333"
        val activeId = mFaceBean.sysVo?.activeId ?: "666"
        filePrefix = "${merchantId}v${activeId}"
        loadPromiseContent()
        initFaceTask()
        // With a reusable promise, the earlier signature image is shown and confirm is enabled
        // without drawing again.
        if (hasSavePromise()) {
            findViewById<TextView>(R.id.tvBigName).visibility = View.GONE
            findViewById<ImageView>(R.id.ivSignBg).visibility = View.VISIBLE
            findViewById<HcTextView>(R.id.tvSure).isClickable = true
            findViewById<HcTextView>(R.id.tvSure).alpha = 1f


            if (!SpUtils.getString("MACHINE_PROMISE_SIGN").isNullOrEmpty()) {
                ImageLoader.loadImage(SpUtils.getString("MACHINE_PROMISE_SIGN"), findViewById<ImageView>(R.id.ivSignBg))
                LogUtils.log("===hand", SpUtils.getString("MACHINE_PROMISE_SIGN"))
            }
        }
        // Any path change sets isSign, and confirm stays enabled even for an empty path while a
        // saved promise exists.
        findViewById<SignNameView>(R.id.snvInfo).setPathChangeListener { hasSign ->
            val tvBigName = findViewById<TextView>(R.id.tvBigName)
            isSign = true
            if (hasSign || hasSavePromise()) {
                tvBigName.visibility = View.GONE
                findViewById<ImageView>(R.id.ivSignBg).visibility = View.GONE
                findViewById<HcTextView>(R.id.tvSure).isClickable = true
                findViewById<HcTextView>(R.id.tvSure).alpha = 1f
            } else {
                tvBigName.visibility = View.VISIBLE
                findViewById<HcTextView>(R.id.tvSure).isClickable = false
                findViewById<HcTextView>(R.id.tvSure).alpha = 0.3f
            }
        }


    }

    private fun getPermissionHelper(): RxPermissions {
        return rxPermissions
    }

    /**
     * The agreement and tip beans arrive through a callback, so the link does nothing until
     * mAgreementBean is set.
     */
    private fun initAgreementText() {
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) {
                mAgreementBean = config.getAgreementBean()
                mWillTipBean = config.getWillTipBean()
                // shown once the config has it, at once when it is cached
                findViewById<TextView>(R.id.willTip).text = mWillTipBean?.resValue
            }
        })

        val ssb = SpannableStringBuilder()
        ssb.append("本人已阅读并同意《商户协议》")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                mAgreementBean?.apply {
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", resValue)
                        .withString("title", remark)
                        .navigation()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@SignSureActivity, R.color.common_color_FF2A2A3B)
                ds.isUnderlineText = false
            }
        }
        // Index 8 is just past the eight-character lead-in, so only the bracketed agreement title
        // up to the end of the text is clickable.
        ssb.setSpan(clickableSpan, 8, ssb.toString().length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.tvAgreeMsg)?.text = ssb
        findViewById<TextView>(R.id.tvAgreeMsg)?.gravity = Gravity.LEFT
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        findViewById<TextView>(R.id.tvAgreeMsg).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initFaceTask() {
        // Only a successful result sets RESULT_OK and closes the screen; cancel and failure leave
        // the user here to retry.
        faceTask = WillFaceTask(this, object : FaceResultListener {
            override fun onCancel() {
            }

            override fun onSuccess(result: String) {
                setResult(RESULT_OK)
                finish()
            }

            override fun onFail(antiFraud: Boolean, ex: Exception) {
            }

        })
    }

    private fun loadPromiseContent() {
        val merchantInfo = AppCache.getInstance().merchantInfo.value
        val name = merchantInfo?.realName ?: "未认证"
        findViewById<TextView>(R.id.tvBigName).text = name
        findViewById<TextView>(R.id.tvTip1).text =
            HtmlCompat.fromHtml(getString(R.string.machine_tip1, name), HtmlCompat.FROM_HTML_MODE_COMPACT)
        // The transparent background and zero alpha let the page show through the rich text, which
        // is loaded as inline HTML with no base URL.
        findViewById<WebView>(R.id.tvWebView).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.tvWebView).background.alpha = 0
        findViewById<WebView>(R.id.tvWebView).loadDataWithBaseURL(null, mFaceBean.richText
                ?: "", "text/html", "utf-8", null)

    }

    /**
     * After a successful upload the local promise file is renamed from is98 to is99, which is the
     * name hasSavePromise looks for.
     */
    private fun renamePromiseFile() {
        val file = File(getPromiseImagePath())
        if (file.name.contains("is98")) {
            val newPath = file.absolutePath.replace("is98", "is99")
            file.renameTo(File(newPath))
        }
    }


    /**
     * Builds an offscreen copy of the promise page with the same texts, draws the on-screen
     * signature path into it at 0.8 scale, and measures it to the window width with a height no
     * larger than the window's.
     */
    private fun savePromisePage(): String {
        val promiseView = LayoutInflater.from(this).inflate(R.layout.machine_save_promise_img, null)
        val tvTip1 = promiseView.findViewById<TextView>(R.id.tvTip1)
        val tvTip2 = promiseView.findViewById<TextView>(R.id.tvTip2)
        val tvBottomTip = promiseView.findViewById<TextView>(R.id.tvWillTip)
        val snvInfo = promiseView.findViewById<SignNameView>(R.id.snvInfo)
        val merchantInfo = AppCache.getInstance().merchantInfo.value

        val name = merchantInfo?.realName ?: "未认证"


        tvTip1.text = HtmlCompat.fromHtml(getString(R.string.machine_tip1, name), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val tip2 = mFaceBean.richText ?: ""
        tvTip2.text = HtmlCompat.fromHtml(tip2, HtmlCompat.FROM_HTML_MODE_COMPACT)

        // Empty if the config callback has not yet delivered the will-tip bean.
        tvBottomTip.text = mWillTipBean?.resValue
        // 用页面上的签名轨迹绘制到承诺书图片中
        snvInfo.drawSign(findViewById<SignNameView>(R.id.snvInfo).path, 0.8f, 0.8f)


        val widthSpec = View.MeasureSpec.makeMeasureSpec(window.decorView.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(window.decorView.height, View.MeasureSpec.AT_MOST)
        promiseView.measure(widthSpec, heightSpec)


        return saveViewAsPromise(promiseView)
    }

    /**
     * Lays the measured view out at its own size and draws it into an ARGB bitmap;
     * Bitmap.createBitmap throws when the measured width or height is zero.
     */
    private fun saveViewAsPromise(view: View): String {
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        // The clearing call deletes every file in the image folder, including an older is99
        // promise, before the new is98 file is written; an empty string is returned when saving
        // fails or no path is available.
        val saved = BitmapUtils.saveBitmap(bitmap, getPromiseImagePath(true))
        return if (saved) getPromiseImagePath() ?: "" else ""
    }
    /**
     * Uses RGB_565, which has no alpha and starts black, so the canvas is filled white first to
     * get dark strokes on a white background.
     */
    private fun saveViewAsSign(view: View): String {
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(DisplayUtils.getColor(R.color.white))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        val saved = BitmapUtils.saveBitmap(bitmap, getSignImageFilePath(true))
        return if (saved) getSignImageFilePath() ?: "" else ""
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created; with
     * clear set, every regular file in an existing folder is deleted first.
     */
    private fun getPromiseImagePath(clear: Boolean = false): String? {
        val dirFile = BaseApplication.instance!!.getExternalFilesDir("image")
        val imageDirPath = dirFile?.path + File.separator
        val sdcardMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        if (sdcardMounted) {
            val rootDir = File(imageDirPath)
            val dirReady = if (!rootDir.exists()) rootDir.mkdir()
            else {
                if (clear) {
                    for (file in rootDir.listFiles()) {
                        if (file.isFile)
                            file.delete()
                    }
                }
                true
            }
            if (dirReady) {
                return "$imageDirPath${filePrefix + "is98.jpeg"}"
            }
        }
        return null
    }

    /**
     * Same rules as getPromiseImagePath but in the "sign" folder, with a "handis98.jpg" name that
     * is never renamed.
     */
    private fun getSignImageFilePath(clear: Boolean = false): String? {
        val dirFile = BaseApplication.instance!!.getExternalFilesDir("sign")
        val imageDirPath = dirFile?.path + File.separator
        val sdcardMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        if (sdcardMounted) {
            val rootDir = File(imageDirPath)
            val dirReady = if (!rootDir.exists()) rootDir.mkdir()
            else {
                if (clear) {
                    for (file in rootDir.listFiles()) {
                        if (file.isFile)
                            file.delete()
                    }
                }
                true
            }
            if (dirReady) {
                return "$imageDirPath${filePrefix + "handis98.jpg"}"
            }
        }
        return null
    }

    /**
     * A saved promise counts only if the renamed is99 file exists and the stored MACHINE_PROMISE
     * value starts with the current filePrefix.
     */
    private fun hasSavePromise(): Boolean {

        val file = File("${BaseApplication.instance!!.getExternalFilesDir("image")?.path}${File.separator}${filePrefix}is99.jpeg")
        // 文件存在
        if (!file.exists())
            return false

        // sp存在
        val url = SpUtils.getString("MACHINE_PROMISE")
        if (url.isNullOrEmpty()) {
            return false
        }
        // URL包含sp中的URL
        return file.absolutePath.contains(url.substring(0, url.indexOf("p=")))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clearing the pad also marks the signature as changed, so the next confirm uploads
            // again.
            R.id.tvReset -> {
                isSign = true
                findViewById<SignNameView>(R.id.snvInfo).resetPath()
            }

            R.id.tvSure -> {

                if (!findViewById<CheckBox>(R.id.cvAgree).isChecked) {
                    showToast("需阅读并同意协议")
                    return
                }
                //已经签名
                if (hasSavePromise() && !isSign) {
                    val url = SpUtils.getString("MACHINE_PROMISE")
                    if (!url.isNullOrEmpty()) {
                        // The offset of 2 skips the "p=" marker, leaving only the remote promise
                        // path; the signature's remote path comes from MACHINE_PROMISE_SIGN_S.
                        faceTask?.setSignData(mSn, url.substring(url.indexOf("p=") + 2), SpUtils.getString("MACHINE_PROMISE_SIGN_S"))
                        LogUtils.log("===handSignUrl", SpUtils.getString("MACHINE_PROMISE_SIGN_S"))
                        requestRecordPermission()
                    } else {
                        submitSign()
                    }
                } else {
                    //修改了签名
                    submitSign()
                }
            }
        }
    }

    /**
     * Renders and saves both images before any upload, so a failed save stops the flow with no
     * network call.
     */
    private fun submitSign() {

        val promiseImagePath = savePromisePage()
        signImagePath = saveViewAsSign(findViewById<SignNameView>(R.id.snvInfo))
        if (!File(signImagePath).exists()) {
            ToastUtils.show("保存签名失败~")
            return
        }
        if (!File(promiseImagePath).exists()) {
            ToastUtils.show("保存签名失败")
            return
        }

        showLoading()
        // The signature uploads first; only on success does the promise image upload, which keeps
        // signUrl ready for setSignData.
        UploadService.uploadCompressImage(signImagePath, 50).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ResponseObserver<ResponseInfo<UploadImgBackBean>>(this) {
            override fun onNext(result: ResponseInfo<UploadImgBackBean>) {
                // Loading is hidden here although the promise upload is still to come, and
                // uploadPromiseImage hides it again when it finishes.
                hideLoading()
                if (result.isSuccessResult) {
                    // The nested upload's result comes back through the main-thread scheduler, so
                    // it arrives after the lines below have set signUrl and the SpUtils entries.
                    uploadPromiseImage(promiseImagePath)
                    SpUtils.putString("MACHINE_PROMISE_SIGN", signImagePath)
                    SpUtils.putString("MACHINE_PROMISE_SIGN_S", result.data.filepath)
                    signUrl = result.data.filepath
                } else {
                    ToastUtils.show("上传签名失败")
                }
            }

            override fun onError(e: Throwable) {
                hideLoading()
                super.onError(e)
            }
        })
    }

    private fun uploadPromiseImage(promiseImagePath: String) {
        // The second argument is 2 * 1024 * 1024 = 2097152.
        UploadService.uploadImage(promiseImagePath, 2 * 1024 * 1024L).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ResponseObserver<ResponseInfo<UploadImgBackBean>>(this) {
            override fun onNext(result: ResponseInfo<UploadImgBackBean>) {
                hideLoading()
                if (result.isSuccessResult) {
                    // Saved in the filePrefix + "p=" + remote path form that hasSavePromise and
                    // the tvSure branch split on "p=".
                    SpUtils.putString("MACHINE_PROMISE", "$filePrefix" + "p=" + result.data.filepath)
                    faceTask?.setSignData(mSn, result.data.filepath, signUrl)
                    renamePromiseFile()
                    requestRecordPermission()
                } else {
                    ToastUtils.show("上传签名失败")
                }
            }

            override fun onError(e: Throwable) {
                hideLoading()
                super.onError(e)
            }
        })
    }

    /**
     * The microphone must be granted before the foreground service starts, the recorder is
     * prepared with RecordInfoListener, and screen-capture consent is requested with code 200.
     */
    private fun requestRecordPermission() {

        getPermissionHelper().request(Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean) {
                if (granted) {
                    ContextCompat.startForegroundService(this@SignSureActivity, Intent(this@SignSureActivity, ScreenRecordService::class.java))
                    ScreenRecorder.startRecording(RecordInfoListener)
                    ScreenRecorder.requestPermission(this@SignSureActivity, 200)
                } else {
                    ToastUtils.show("需要开启麦克风才能绑定设备")
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a granted capture consent starts projection, then recording, and only after that
        // the face task, so the whole verification is recorded.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                ScreenRecorder.startProjection(resultCode, data!!, null)
                ScreenRecorder.start()
                faceTask?.start()
            } else {
                ToastUtils.show("请授权后提交")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData and initAgreementText, since both look views up
        // by id.
        setContentView(R.layout.machine_activity_sing_sure)

        setTitleBar(true, "")
        setStatusBarColor(R.color.common_bg_white, true)
        initData()
        initAgreementText()
    }

    /**
     * The service is stopped and the recorder released on every destroy, whether recording started
     * or not.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopService(Intent(this, ScreenRecordService::class.java))
        ScreenRecorder.release()
    }

}
